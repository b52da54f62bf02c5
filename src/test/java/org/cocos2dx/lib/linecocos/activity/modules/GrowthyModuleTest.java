package org.cocos2dx.lib.linecocos.activity.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.linecorp.common.android.growthy.GrowthyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GrowthyModuleTest {

	@Test
	public void userSessionTakesThePlaceOfTheEarlierOneWithTheLaunchAddress() {
		Context context = RuntimeEnvironment.getApplication();
		GrowthyManager.saveLaunchUri(context, Uri.parse("lgcmm://event/7"));
		// As on the first resume, before any login.
		GrowthyModule.getInstance().startService();

		GrowthyModule.createInstance(context, "m1", "LINE");
		GrowthyModule.getInstance().startService();
		GrowthyModule.getInstance().stopService();

		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Growthy")) {
			events.add(item.msg);
		}
		int n = events.size();
		assertTrue(events.toString(), n >= 3 && events.get(n - 3).startsWith("stop user="));
		assertEquals("start user=m1 type=LINE launch=lgcmm://event/7", events.get(n - 2));
		assertEquals("stop user=m1", events.get(n - 1));
	}
}
