/*
 * Stand-in for the Facebook SDK 3.x Response: the answer to a Graph API request, either a result
 * or an error.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public final class Response {

    private final FacebookRequestError mError;
    private final GraphUser mUser;

    Response(FacebookRequestError error, GraphUser user) {
        mError = error;
        mUser = user;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    GraphUser getGraphUser() {
        return mUser;
    }
}
