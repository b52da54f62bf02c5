/*
 * Levels for error reports, sent by name; WARN is the only one.
 */
package jp.quatenex.android.commons.util;

public enum ErrorReportLevel {
    WARN
}
