/*
 * Wraps the Facebook SDK session for the app through one lazily created instance. That instance
 * holds a shared status callback, the pending login listener and the requested permissions. The
 * hosting activity forwards its lifecycle to init, handleStart, handleStop, handleActivityResult
 * and handleSaveInstanceState, so the active session is restored, carries the callback and
 * receives login results. loginWithPermissions stores the listener and permissions and opens the
 * session for read. When the session opens, the status callback fetches and caches the user id and
 * picture URL if none is stored, then reports success or failure once and drops the pending
 * listener. saveImageOnTimeLine posts a PNG-encoded photo, but only while logged in.
 */
package com.linecorp.LGCMM.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import jp.quatenex.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class FacebookUtils {
    // singleton
    private static FacebookUtils mInstance = null;

    /**
     * Creates the instance on the first call; later calls return the same object, so the listener
     * and permission fields are shared by every caller.
     */
    public static FacebookUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookUtils();
        }
        return mInstance;
    }

    // 하나의 statusCallback 을 계속 갖고 있으면서 세션 요청마다 재사용함.
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * Pending login listener. loginWithPermissions sets it, and the status callback sets it back
     * to null right after calling onSuccess or onFail, so one login is reported at most once.
     */
    private FacebookLoginListener mLoginListener = null;

    /**
     * Permissions asked for by the pending login; while it is non-null, handleActivityResult
     * compares it with the granted list.
     */
    private List<String> mPermissions = null;

    /**
     * JSON object whose permission array holds email, public_profile and user_friends.
     */
    public final String defaultPermissionJson = "{\"permission\":[\"email\",\"public_profile\",\"user_friends\"]}";

    private FacebookUtils() {
        // Runs once, when the instance is built, so the setting is in place before any session is
        // created through this class.
        Settings.setPlatformCompatibilityEnabled(true);
    }

    /**
     * Acts only when there is no active session; an existing active session is left as it is.
     */
    public void init(Activity aActivity, Bundle aSavedInstanceState) {

        Session session = Session.getActiveSession();
        if (session == null) {
            if (aSavedInstanceState != null) {
                // 액티비티가 재시작 될때 세션을 복구.
                LogObjects.FACEBOOK.debug("Restore Session");
                session = Session.restoreSession(aActivity, null, statusCallback, aSavedInstanceState);
            }

            if (session == null) {
                // 액티비티가 재시작된게 아니거나, 재시작된 상황에서도 active session이 null일 경우
                // 새로운 session을 생성한다.
                LogObjects.FACEBOOK.debug("Create new Session");
                session = new Session.Builder(aActivity).build();
            }
            // The session must be active before it is opened, because every other method here
            // reaches it only through getActiveSession.
            Session.setActiveSession(session);

            // A session built from a cached token starts in CREATED_TOKEN_LOADED; opening it here
            // logs a returning user in without showing the login UI.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                LogObjects.FACEBOOK.debug("CREATED_TOKEN_LOADED");
                // 세션의 상태가 token loaded 상태인 경우에는 자동으로 login 하도록 .
                session.openForRead(new Session.OpenRequest(aActivity).setCallback(statusCallback));
            }
        }
    }

    public void handleActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
        // 로그인 중이면 요청한 permission 을 모두 얻었는지 확인하고, 없으면 추가로 요청한다.
        if (Session.getActiveSession() != null)
            Session.getActiveSession().onActivityResult(aActivity, aRequestCode, aResultCode, aData);

        // Applies only during a login started by loginWithPermissions, when both fields are set.
        // If any requested permission is missing, the full list is asked for again with SSO
        // suppressed, and the answer returns to the shared status callback.
        if (mPermissions != null && mLoginListener != null && Session.getActiveSession().isOpened()) {
            List<String> autorizationedPermission = Session.getActiveSession().getPermissions();
            if (!autorizationedPermission.containsAll(mPermissions)) {
                LogObjects.FACEBOOK.debug("get facebook permissions");
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(aActivity, mPermissions);
                newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                newPermissionsRequest.setRequestCode(64206);
                newPermissionsRequest.setCallback(statusCallback);
                Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
            }
            else {
                LogObjects.FACEBOOK.debug("facebook permissions contains.");
            }
        }
    }

    /**
     * handleStart and handleStop act on the active session directly, so init must have set one
     * before the activity starts.
     */
    public void handleStart() {
        Session.getActiveSession().addCallback(statusCallback);
    }

    public void handleStop() {
        Session.getActiveSession().removeCallback(statusCallback);
    }

    /**
     * Lets the SDK store the session in the bundle; init restores it from there with
     * restoreSession after a restart.
     */
    public void handleSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }

    /**
     * Only OPENED and OPENED_TOKEN_UPDATED count as logged in; CREATED_TOKEN_LOADED, before the
     * session opens, counts as logged out.
     */
    public boolean isLoggedIn() {
        Session session = Session.getActiveSession();
        return session != null && (session.getState() == SessionState.OPENED || session.getState() == SessionState.OPENED_TOKEN_UPDATED);
    }

    /**
     * Returns true only when logged in and the granted list contains publish_actions; a null list
     * gives false.
     */
    public boolean canPublish() {
        if (!isLoggedIn())
            return false;

        Session session = Session.getActiveSession();
        if (session != null) {
            List<String> permissions = session.getPermissions();

            if (permissions != null && permissions.contains("publish_actions")) {
                LogObjects.FACEBOOK.debug("Facebook Permissions: " + Arrays.toString(permissions.toArray()));
                return true;
            }
        }

        return false;
    }

    public void logout(FacebookLogoutListener aLogoutListener) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Clearing the stored user id matters: the status callback treats a non-empty id as
            // profile data already fetched and would skip the me request on the next login.
            session.closeAndClearTokenInformation();
        }
        LCPrefUtil.getInstance().putString("_FB_USER_ID", "");
        LCPrefUtil.getInstance().putString("_FB_USER_IMAGE_URL", "");

        // 항상 성공 처리다..
        if (aLogoutListener != null)
            aLogoutListener.onSuccess();
    }

    /**
     * Returns an empty string when there is no active session, otherwise whatever token the
     * session holds.
     */
    public String getAccessToken() {
        if (Session.getActiveSession() == null) {
            return "";
        } else {
            return Session.getActiveSession().getAccessToken();
        }
    }

    public void loginWithPermissions(Activity aActivity, List<String> aPermissions, FacebookLoginListener aLoginListener) {
        // The listener and permissions are stored before opening, because the result comes later
        // through statusCallback and handleActivityResult.
        mPermissions = aPermissions;
        mLoginListener = aLoginListener;

        Session session = Session.getActiveSession();
        // A missing or closed session is replaced by a new active one; any other session is reused
        // as it is.
        if (session == null || session.isClosed()) {
            session = new Session(aActivity);
            Session.setActiveSession(session);
        }

        Session.OpenRequest openRequest = new Session.OpenRequest(aActivity).setCallback(statusCallback);
        openRequest.setPermissions(aPermissions);

        session.openForRead(openRequest);
    }

    /**
     * Decodes the file to a bitmap, re-encodes it as PNG at quality 100 in memory, and posts the
     * bytes as picture and the text as message to me/photos. If decodeFile returns null for an
     * unreadable path, compress throws, and the catch reports onFail.
     */
    public void saveImageOnTimeLine(String aImagePath, String aMessage, FacebookRequestListener aRequestListener) {
        ByteArrayOutputStream stream = null;
        try {
            Bitmap image = BitmapFactory.decodeFile(aImagePath);
            stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageBytes = stream.toByteArray();

            Bundle params = new Bundle();
            params.putString("message", aMessage);
            params.putByteArray("picture", imageBytes);

            saveImageOnTimeLine("me/photos", params, HttpMethod.POST, aRequestListener);


        } catch (Exception e) {
            LogObjects.FACEBOOK.error(e.getMessage());
            if (aRequestListener != null)
                aRequestListener.onFail();
        } finally {
            // Closing only frees the in-memory stream; toByteArray has already copied the bytes
            // into the request parameters.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                LogObjects.FACEBOOK.error(e.getMessage());
            }
        }
    }

    /**
     * When not logged in, nothing is sent and the listener is told the post failed.
     */
    public void saveImageOnTimeLine(String aMethodName, Bundle aParams, HttpMethod aHttpMethod, final FacebookRequestListener aRequestListener) {
        Session session = Session.getActiveSession();

        // The check is isLoggedIn, not only a null test, so a session that exists but is not open
        // also gets onFail without sending anything.
        if (isLoggedIn()) {
            Request request = new Request(session, aMethodName, aParams, aHttpMethod,
                    new Request.Callback() {
                        public void onCompleted(Response response) {
                            FacebookRequestError error = response.getError();

                            if (error == null) {
                                if (aRequestListener != null) {
                                    aRequestListener.onSuccess();
                                }
                            } else {
                                LogObjects.FACEBOOK.debug("timeline upload fail: " + error.getErrorMessage());
                                if (aRequestListener != null) {
                                    aRequestListener.onFail();
                                }

                            }

                        }
                    });
            // The request runs on an async task, so this method returns before the upload ends.
            // The callback maps a null error to onSuccess and any error to onFail.
            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();
        } else if (aRequestListener != null) {
            aRequestListener.onFail();
        }

    }

    /**
     * 로그인 callback
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        /**
         * The SDK calls this on every state change of a session that carries this callback. That
         * includes logins opened by init, where mLoginListener may be null, and then only the
         * cached data is updated.
         */
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            LogObjects.FACEBOOK.debug("Exception : " + exception);
            LogObjects.FACEBOOK.debug("SessionSTatusCallback session : " + session);
            LogObjects.FACEBOOK.debug("SessionSTatusCallback state : " + state);
            LogObjects.FACEBOOK.debug("Get Permissions : " + session.getPermissions());

            // 로그인이 성공적으로 되었을때
            if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {

                // A non-empty stored id means the profile was fetched before, so success is
                // reported without a Graph request.
                String facebookId = LCPrefUtil.getInstance().getString("_FB_USER_ID", "");

                if (StringUtils.isNotEmpty(facebookId)) {
                    // 기존에 저장된 값이 남아있을 경우 바로 성공 처리.
                    if (mLoginListener != null) {
                        LogObjects.FACEBOOK.debug("Success to save data");
                        mLoginListener.onSuccess();
                        mLoginListener = null;
                        mPermissions = null;
                    }
                } else {
                    // The listener field is read when the me request completes, not when it is
                    // sent.
                    Request.newMeRequest(session, new Request.GraphUserCallback() {

                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (user == null) {
                                LogObjects.FACEBOOK.debug("Login new me request error");
                                // 데이터가 없는 상황이면 로그인에 성공했어도 여기서 에러처리한다.
                                if (mLoginListener != null) {
                                    mLoginListener.onFail();
                                    mLoginListener = null;
                                    mPermissions = null;
                                }
                            } else {
                                LCPrefUtil.getInstance().putString("_FB_USER_ID", user.getId());
                                // The picture URL is built from the user id with type=small and
                                // stored next to the id.
                                LCPrefUtil.getInstance().putString("_FB_USER_IMAGE_URL", "https://graph.facebook.com/" + user.getId() + "/picture?type=small");

                                if (mLoginListener != null) {
                                    LogObjects.FACEBOOK.debug("Success to request data");
                                    mLoginListener.onSuccess();
                                    mLoginListener = null;
                                    mPermissions = null;
                                }
                            }
                        }
                    }).executeAsync();
                }
            } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                // Only a failed login reports onFail; other states, such as opening or closed,
                // only log and leave the listener pending.
                if (mLoginListener != null) {
                    mLoginListener.onFail();
                    mLoginListener = null;
                    mPermissions = null;
                }
            }
            else {
                LogObjects.FACEBOOK.debug("state not OPENED");
            }
        }
    }

    /**
     * Receives the login result: at most one of these two is called for each pending listener.
     */
    public static interface FacebookLoginListener {
        public void onSuccess();
        public void onFail();
    }

    public static interface FacebookLogoutListener {
        public void onSuccess();
    }

    public static interface FacebookRequestListener {
        public void onSuccess();
        public void onFail();
    }

    /**
     * Closes the session and clears its token like logout, but keeps the stored user id and
     * picture URL and notifies no listener.
     */
    public void closeAndClearTokenInformation() {
        Session session = Session.getActiveSession();
        if (session != null){
            session.closeAndClearTokenInformation();
        }
    }
}
