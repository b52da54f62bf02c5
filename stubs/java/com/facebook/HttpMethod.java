/*
 * Stand-in for the Facebook SDK 3.x HttpMethod: the method of a Graph API request.
 */
package com.facebook;

/**
 * The SDK's enum also has DELETE; this one does not.
 */
public enum HttpMethod {
    GET,
    POST
}
