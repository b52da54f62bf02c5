/*
 * Stand-in for the Facebook SDK 3.x Request: a Graph API request made with a session. The stand-in
 * answers it on this device from the session's state: "me" (GET) answers the device's signed-in
 * user, "me/photos" (POST) takes a non-empty "picture"; any request needs an open session.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

public class Request {

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(response.getGraphUser(), response);
                }
            }
        });
    }

    public final RequestAsyncTask executeAsync() {
        return new RequestAsyncTask(this).execute();
    }

    /** Answers the request and hands the answer to its callback. */
    void run() {
        Response response = answer();
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
    }

    /**
     * Answered here with no network and only for "me" and "me/photos"; the SDK sends any path to
     * the Graph API.
     */
    private Response answer() {
        if (mSession == null || !mSession.isOpened()) {
            return error("no open session");
        }
        if (mHttpMethod == HttpMethod.GET && "me".equals(mGraphPath)) {
            final String id = mSession.userId();
            return new Response(null, new GraphUser() {
                @Override
                public String getId() {
                    return id;
                }
            });
        }
        if (mHttpMethod == HttpMethod.POST && "me/photos".equals(mGraphPath)) {
            byte[] picture = mParameters.getByteArray("picture");
            return picture == null || picture.length == 0 ? error("no picture to post") : new Response(null, null);
        }
        return error("no such request: " + mHttpMethod + " " + mGraphPath);
    }

    private static Response error(String message) {
        return new Response(new FacebookRequestError(message), null);
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
