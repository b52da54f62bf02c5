/*
 * Checks that GrowthyModule.createInstance with user "m1" and provider "LINE" stops the service
 * started earlier with no user. The evidence is the last "Growthy" log line, which begins "stop
 * user=".
 */
package org.cocos2dx.lib.linecocos.activity.modules;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GrowthyModuleTest {

	@Test
	public void userModuleStopsTheOneStartedBeforeLogin() {
		// as on the first resume (or unlock), before any login
		GrowthyModule.getInstance().startService();
		GrowthyModule.createInstance(RuntimeEnvironment.getApplication(), "m1", "LINE");

		// Only the last line is checked, so earlier start lines do not affect the result.
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Growthy");
		String last = events.get(events.size() - 1).msg;
		assertTrue(last, last.startsWith("stop user="));
	}
}
