/*
 * Checks that EventCollector sends statistics events from its worker to the stub servers started
 * by Engine. Received requests collect as maps in CommonsArea.STATISTICS and CommonsArea.LCS. Each
 * test calls AppConfig.setup with ALPHA values, and the @After call puts RELEASE values back.
 * Sending is asynchronous, so awaitSent polls the stub list. The second test reads the private
 * static timestamp and singleton fields by reflection to force the worker to end from idleness.
 */
package jp.quatenex.android.commons.nstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;

import org.cocos2dx.lib.linecocos.testing.Engine;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.gameservers.CommonsArea;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventCollectorTest {

    @After
    public void stopSending() {
        AppConfig.setup(Phase.RELEASE, false, false, Phase.RELEASE);
    }

    @Test
    public void firstLaunchThenUpdateAreSentFromWorker() throws Exception {
        Engine.startServers();
        // Cleared first, because the stub lists are static and keep what earlier tests sent.
        CommonsArea.STATISTICS.clear();
        CommonsArea.LCS.clear();
        AppConfig.setup(Phase.ALPHA, false, true, Phase.ALPHA);
        Context context = RuntimeEnvironment.getApplication();
        EventFactory factory = new EventFactory("game");

        EventCollector.appStart(context, session(context, "1.0"), factory);
        // The first start of a version sends bas.initialize and then bas.launch.
        assertEquals("[bas.initialize, bas.launch]", awaitSent(2).toString());
        Map<String, String> sent = CommonsArea.STATISTICS.get(0);
        assertEquals("game", sent.get("nsc"));
        // The Host header shows which phase's endpoint was chosen from AppConfig.
        assertEquals("alpha-cc.nstat.example", sent.get("Host"));
        Map<String, String> lcs = CommonsArea.LCS.get(0);
        assertEquals("bas.launch", lcs.get("a"));
        assertEquals("1.0", lcs.get("appVer"));
        // The first launch record carries no NNB. The later one does, as the "nnb1" check below
        // shows.
        assertNull(lcs.get("NNB"));

        EventCollector.appStart(context, session(context, "1.1"), factory);
        EventCollector.appStart(context, session(context, "1.1"), factory);
        // Worked: moving from 1.0 to 1.1 adds bas.update before bas.launch, and repeating 1.1 adds
        // only bas.launch. That gives 2 + 2 + 1 = 5 events.
        assertEquals("[bas.initialize, bas.launch, bas.update, bas.launch, bas.launch]", awaitSent(5).toString());
        assertEquals("nnb1", CommonsArea.LCS.get(1).get("NNB"));
    }

    @Test
    public void clickAfterTheIdleLimitSendsTheCookie() throws Exception {
        Engine.startServers();
        AppConfig.setup(Phase.ALPHA, false, true, Phase.ALPHA);
        Context context = RuntimeEnvironment.getApplication();
        // The NNB is stored beforehand so the click's Cookie header can be matched against it.
        ValueStore.setNNB(context, "kept");
        EventCollector.appStart(context, session(context, "1.0"), new EventFactory("game"));
        Field timestamp = EventCollector.class.getDeclaredField("timestamp");
        Field singleton = EventCollector.class.getDeclaredField("singleton");
        timestamp.setAccessible(true);
        singleton.setAccessible(true);
        // last used 30 minutes ago and more: the worker ends and drops the collector
        timestamp.setLong(null, 0);
        // Waits until the worker has cleared singleton. There is no time limit here.
        while (singleton.get(null) != null) {
            Thread.sleep(20);
        }
        // Cleared only after the worker ends, so awaitSent counts just the click's request.
        CommonsArea.STATISTICS.clear();

        // With no collector left, the click alone must still reach the statistics stub with the
        // stored NNB as "NNB=kept;".
        EventCollector.click(session(context, "1.0"), new EventFactory("game").newEvent("menu", "open"));
        assertEquals("[menu.open]", awaitSent(1).toString());
        assertEquals("NNB=kept;", CommonsArea.STATISTICS.get(0).get("Cookie"));
    }

    /**
     * Polls every 20 ms for up to 10 s, then returns the "a" value of every received request. On
     * timeout the list is shorter than count and the caller's assert fails showing it.
     */
    private static List<String> awaitSent(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (CommonsArea.STATISTICS.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<String> events = new ArrayList<String>();
        for (Map<String, String> sent : CommonsArea.STATISTICS) {
            events.add(sent.get("a"));
        }
        return events;
    }

    /**
     * Fixes the app version, app id and nstat version, so the sent values depend only on the
     * version argument.
     */
    private static Session session(Context context, final String version) {
        return new Session(context) {
            @Override
            protected String appVersion(Context c) {
                return version;
            }

            @Override
            protected String appId(Context c) {
                return "cubemaster";
            }

            @Override
            protected int nstatVersion(Context c) {
                return 1;
            }
        };
    }
}
