/*
 * Stand-in for the Facebook SDK 3.x SessionLoginBehavior: how a login request may sign in. The
 * stand-in signs in on the device itself, so the behaviour is only kept with the request.
 */
package com.facebook;

/**
 * Only SUPPRESS_SSO here; the SDK also has SSO_WITH_FALLBACK and SSO_ONLY.
 */
public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
