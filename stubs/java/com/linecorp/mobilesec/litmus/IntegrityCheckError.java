/*
 * Stand-in for the integrity library's error: the app's package failed the library's integrity
 * check.
 */
package com.linecorp.mobilesec.litmus;

public class IntegrityCheckError extends Exception {
}
