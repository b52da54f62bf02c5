package org.cocos2dx.lib.linecocos.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushPreferencesTest {

	@Test
	public void keepsAndClearsDeviceToken() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("LGCMM", context.getString(com.linecorp.LGCMM.R.string.app_name));
		assertNull(PushPreferences.getDeviceToken(context));
		PushPreferences.setDeviceToken(context, "token-1");
		PushPreferences.setRegisteredToNNI(context, true);
		assertEquals("token-1", PushPreferences.getDeviceToken(context));
		assertTrue(PushPreferences.hasRegisteredToNNI(context));
		PushPreferences.setDeviceToken(context, null);
		PushPreferences.setRegisteredToNNI(context, false);
		assertNull(PushPreferences.getDeviceToken(context));
		assertFalse(PushPreferences.hasRegisteredToNNI(context));
	}
}
