/*
 * Runs the FacebookUtils singleton under Robolectric against the SDK's session. The tests cover a
 * read-permission login, a permission asked again on the activity result, init reopening a session
 * from the kept token or from saved state, the status callback bound by handleStart and
 * handleStop, posting an image, and logout. Each test clears the process-wide active session
 * first. Listener calls go into results in order, so assertions check both what was reported and
 * in which order. The user id and image URL are read back through LCPrefUtil.
 */
package com.linecorp.LGCMM.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookUtilsTest {

    private static final List<String> READ = Arrays.asList("email", "public_profile", "user_friends");

    /**
     * One shared instance serves every test, so what carries over between tests lives in the
     * active session, which setUp clears.
     */
    private final FacebookUtils fb = FacebookUtils.getInstance();
    private final List<String> results = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() {
        // the SDK's active session is process-wide: each test starts without one, as a new process
        Session.setActiveSession(null);
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    /**
     * Runs the main looper until it is empty; in these tests the session's callbacks and the
     * answer to the "me" request are delivered there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An empty string stands for a key that was never written or was cleared.
     */
    private static String kept(String key) {
        return LCPrefUtil.getInstance().getString(key, "");
    }

    private FacebookUtils.FacebookLoginListener loginListener() {
        return new FacebookUtils.FacebookLoginListener() {
            public void onSuccess() { results.add("login ok"); }
            public void onFail() { results.add("login failed"); }
        };
    }

    private FacebookUtils.FacebookRequestListener postListener() {
        return new FacebookUtils.FacebookRequestListener() {
            public void onSuccess() { results.add("posted"); }
            public void onFail() { results.add("post failed"); }
        };
    }

    private void login(List<String> permissions) {
        fb.loginWithPermissions(activity, permissions, loginListener());
        idle();
    }

    @Test
    public void loginOpensTheSessionAndKeepsTheUserFromMe() {
        assertFalse(fb.isLoggedIn());
        assertEquals("", fb.getAccessToken());

        fb.loginWithPermissions(activity, READ, loginListener());
        assertTrue(fb.isLoggedIn());
        // The session is open as soon as loginWithPermissions returns, but success is reported
        // only after the "me" answer, which needs the looper run.
        assertEquals("the listener waits for \"me\"", 0, results.size());
        idle();

        assertEquals(Arrays.asList("login ok"), results);
        assertFalse(fb.getAccessToken().isEmpty());
        assertFalse(fb.canPublish());
        // The id kept from "me" is also the one built into the kept image URL, with type=small.
        String id = kept("_FB_USER_ID");
        assertFalse(id.isEmpty());
        assertEquals("https://graph.facebook.com/" + id + "/picture?type=small", kept("_FB_USER_IMAGE_URL"));
    }

    @Test
    public void activityResultAsksAgainForPermissionsNotGranted() {
        // the read login grants no publish permission; the result that comes back asks for it again
        fb.loginWithPermissions(activity, Arrays.asList("public_profile", "publish_actions"), loginListener());
        // The read login does not grant publish_actions, so canPublish stays false until the
        // activity result comes in.
        assertFalse(fb.canPublish());

        // With this request code the result reaches the open session, which then holds the publish
        // permission asked again. "login ok" still waits for the looper.
        fb.handleActivityResult(activity, 64206, Activity.RESULT_OK, null);
        assertTrue(fb.canPublish());
        idle();
        assertEquals(Arrays.asList("login ok"), results);
    }

    @Test
    public void initCreatesRestoresOrReopensTheSession() {
        fb.init(activity, null);
        assertFalse(fb.isLoggedIn());
        login(READ);
        String token = fb.getAccessToken();
        Bundle saved = new Bundle();
        // Saved while the session is open, so the third init below can rebuild it from this
        // bundle.
        fb.handleSaveInstanceState(saved);

        // a new process: the kept token is loaded and opened at once
        Session.setActiveSession(null);
        // No active session and no saved state: init opens the session from the token kept by the
        // first login.
        fb.init(activity, null);
        assertTrue(fb.isLoggedIn());
        assertEquals(token, fb.getAccessToken());

        // with the kept token cleared, only the saved state still holds the session
        fb.closeAndClearTokenInformation();
        Session.setActiveSession(null);
        // The kept token is gone, so the same token here can only have come from the saved bundle.
        fb.init(activity, saved);
        assertTrue(fb.isLoggedIn());
        assertEquals(token, fb.getAccessToken());
    }

    @Test
    public void handleStartAndStopAddAndRemoveTheStatusCallback() {
        fb.init(activity, null);
        // handleStart attaches the status callback before the session opens, so opening it fetches
        // "me" and keeps the user id.
        fb.handleStart();
        Session session = Session.getActiveSession();
        session.openForRead(new Session.OpenRequest(activity));
        idle();
        assertFalse("the callback fetched me", kept("_FB_USER_ID").isEmpty());

        // After handleStop the callback is detached. The state change from the publish request
        // then leaves the id, cleared by hand, still empty.
        fb.handleStop();
        LCPrefUtil.getInstance().putString("_FB_USER_ID", "");
        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList("publish_actions")));
        idle();
        assertEquals("", kept("_FB_USER_ID"));
    }

    @Test
    public void saveImageOnTimeLineNeedsASession() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(png);
        // An 8x8 PNG written to the cache directory gives the post a real image file to read.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // With no session this post fails, and its failure is recorded before the login's success.
        fb.saveImageOnTimeLine(png.getPath(), "no session", postListener());
        login(READ);
        fb.saveImageOnTimeLine(png.getPath(), "my score", postListener());
        idle();

        assertEquals(Arrays.asList("post failed", "login ok", "posted"), results);
    }

    @Test
    public void logoutClosesTheSessionAndClearsTokenAndUser() {
        login(READ);
        // logout reports and clears without the looper being run, so the assertions follow at
        // once.
        fb.logout(new FacebookUtils.FacebookLogoutListener() {
            public void onSuccess() { results.add("logged out"); }
        });

        assertTrue(results.contains("logged out"));
        assertFalse(fb.isLoggedIn());
        assertEquals("", kept("_FB_USER_ID"));
        assertEquals("", kept("_FB_USER_IMAGE_URL"));
        Session.setActiveSession(null);
        // A fresh init finding no session shows that logout removed the kept token as well as
        // closing the session.
        fb.init(activity, null);
        assertFalse("no token is kept", fb.isLoggedIn());
    }
}
