/*
 * Stand-in for the Facebook SDK 3.x Session: the app's sign-in to Facebook, for the app id the
 * manifest names in the meta-data "com.facebook.sdk.ApplicationId". There is no login screen: the
 * sign-in happens on this device. Opening for read makes a token here and grants the read
 * permissions asked; publish permissions ("publish_...") are granted only by
 * requestNewPublishPermissions. The token and its permissions are kept in the SDK's preferences,
 * so a later Session starts CREATED_TOKEN_LOADED until the token is cleared. Every state change is
 * told to the session's callbacks at once.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Session {

    static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    private static final String SAVED_SESSION = "com.facebook.Session";

    private static Session sActiveSession;

    private final Context mContext;
    private final String mApplicationId;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState;
    private String mToken;
    private ArrayList<String> mPermissions = new ArrayList<String>();

    public Session(Context context) {
        mContext = context.getApplicationContext();
        mApplicationId = applicationId(mContext);
        SharedPreferences prefs = prefs(mContext);
        mToken = prefs.getString("token", null);
        if (mToken != null) {
            mPermissions.addAll(Arrays.asList(TextUtils.split(prefs.getString("permissions", ""), ",")));
            mState = SessionState.CREATED_TOKEN_LOADED;
        } else {
            mState = SessionState.CREATED;
        }
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /**
     * No active-session broadcast is sent here, unlike the SDK.
     */
    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /** Keeps the session's state, token and permissions in the bundle for restoreSession. */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            Bundle saved = new Bundle();
            saved.putString("state", session.mState.name());
            saved.putString("token", session.mToken);
            saved.putStringArrayList("permissions", session.mPermissions);
            bundle.putBundle(SAVED_SESSION, saved);
        }
    }

    /**
     * The session saved in the bundle, or null when it holds none. The stand-in keeps its tokens in
     * its own preferences, so tokenCache is not used.
     */
    public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
        Bundle saved = bundle == null ? null : bundle.getBundle(SAVED_SESSION);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        session.mState = SessionState.valueOf(saved.getString("state"));
        session.mToken = saved.getString("token");
        session.mPermissions = saved.getStringArrayList("permissions");
        session.addCallback(callback);
        return session;
    }

    public final SessionState getState() {
        return mState;
    }

    public final boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public final boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    /** The token, or null when the session holds none. */
    public final String getAccessToken() {
        return mToken;
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
    }

    public final void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Opens a new session: with the loaded token if there is one, else by signing in for the read
     * permissions asked. Without an app id in the manifest the sign-in fails.
     */
    public final void openForRead(OpenRequest request) {
        if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED) {
            throw new UnsupportedOperationException("Session: cannot open a session in state " + mState);
        }
        addCallback(request.mCallback);
        if (TextUtils.isEmpty(mApplicationId)) {
            change(SessionState.CLOSED_LOGIN_FAILED, new IllegalStateException("no " + APPLICATION_ID_PROPERTY + " in the manifest"));
            return;
        }
        if (mState == SessionState.CREATED) {
            mToken = newToken();
            grant(request.mPermissions, false);
        }
        change(SessionState.OPENED, null);
    }

    /** Grants the permissions asked, publish ones too, to an open session under a new token. */
    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions need an open session, not " + mState);
        }
        addCallback(request.mCallback);
        mToken = newToken();
        grant(request.mPermissions, true);
        change(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    /** The sign-in needs no screen, so no activity result belongs to the session. */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final void closeAndClearTokenInformation() {
        mToken = null;
        mPermissions = new ArrayList<String>();
        prefs(mContext).edit().remove("token").remove("permissions").apply();
        change(SessionState.CLOSED, null);
    }

    /** The id of this device's Facebook user, made at the first sign-in. */
    String userId() {
        return prefs(mContext).getString("user_id", null);
    }

    private void grant(List<String> permissions, boolean publish) {
        for (String permission : permissions) {
            if ((publish || !permission.startsWith("publish_")) && !mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
    }

    private String newToken() {
        SharedPreferences prefs = prefs(mContext);
        if (!prefs.contains("user_id")) {
            // The id is made up here, unlike the SDK, which gets it from the Graph API: a random
            // 15-digit number from 100000000000000 up to below 1000000000000000.
            prefs.edit().putString("user_id", String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 9e14))).apply();
        }
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void change(SessionState state, Exception exception) {
        mState = state;
        if (isOpened()) {
            prefs(mContext).edit().putString("token", mToken).putString("permissions", TextUtils.join(",", mPermissions)).apply();
        }
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, exception);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.facebook.sdk.standin", Context.MODE_PRIVATE);
    }

    private static String applicationId(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(APPLICATION_ID_PROPERTY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "{Session state:" + mState + ", token:" + mToken + ", permissions:" + mPermissions + "}";
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Session build() {
            return new Session(mContext);
        }
    }

    public static class OpenRequest {
        private StatusCallback mCallback;
        private List<String> mPermissions = Collections.emptyList();

        /**
         * The activity is ignored; the SDK starts its login from it.
         */
        public OpenRequest(Activity activity) {
        }

        public final OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }
    }

    /** The sign-in has no screen, so the login behaviour and request code are not used. */
    public static final class NewPermissionsRequest {
        private final List<String> mPermissions;
        private StatusCallback mCallback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }

        public final NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public final NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }

        public final NewPermissionsRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }
}
