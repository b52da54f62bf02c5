/*
 * Stand-in for the Facebook SDK 3.x SessionState: the states a stand-in Session goes through.
 */
package com.facebook;

/**
 * No OPENING state here, unlike the SDK; a session goes straight to OPENED.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED,
    CLOSED_LOGIN_FAILED
}
