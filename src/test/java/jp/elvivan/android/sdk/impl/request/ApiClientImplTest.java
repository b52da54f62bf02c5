/*
 * Checks that calls made through ApiClientImpl succeed only while an account is logged in and fail
 * once logged out. Login goes through the SDK context's shared auth manager on an activity built
 * by Robolectric. Each call returns a future, and await polls it while draining the main looper.
 */
package jp.elvivan.android.sdk.impl.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientImplTest {

	@Test
	public void callsAnswerForTheLoggedInAccountOnly() throws Exception {
		LineAuthManager auth = LineSdkContextManager.getSdkContext().getAuthManager();
		LineLoginFuture login = auth.login(Robolectric.buildActivity(Activity.class).setup().get());
		ApiClientImpl client = new ApiClientImpl();

		ApiRequestFuture<Profile> profile = await(client.getMyProfile(null));
		assertEquals(ApiRequestFuture.FutureStatus.SUCCESS, profile.getStatus());
		// The profile's mid must equal the mid in the login's access token, which ties the answer
		// to the account that logged in.
		assertEquals(login.getAccessToken().mid, profile.getResponseObject().mid);

		await(client.logout("device", null));
		// After logout, the same call must end FAILED rather than keep returning the earlier
		// profile.
		assertEquals(ApiRequestFuture.FutureStatus.FAILED, await(client.getMyProfile(null)).getStatus());
	}

	/**
	 * Polls every 10 ms and idles the main looper on each pass, so callbacks posted there can
	 * finish the future. After 5000 ms it returns the future still PROCESSING, so the caller's
	 * status assert fails instead of hanging.
	 */
	private static <T> ApiRequestFuture<T> await(ApiRequestFuture<T> future) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (future.getStatus() == ApiRequestFuture.FutureStatus.PROCESSING && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return future;
	}
}
