/*
 * Checks ErrorReporter as the default uncaught-exception handler. A crash on a new thread is
 * posted to the stub server, where reports collect in CommonsArea.ERROR_REPORTS, and a filter
 * returning null suppresses the report. Calling setup twice must still pass a crash exactly once
 * to the handler that was set before. Each test saves the previous default handler and restores it
 * in finally, so later tests keep theirs.
 */
package jp.quatenex.android.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.commons.lang.Phase;

import org.cocos2dx.lib.linecocos.testing.Engine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.gameservers.CommonsArea;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorReporterTest {

    @Test
    public void uncaughtExceptionIsReportedUnlessFiltered() throws Exception {
        Engine.startServers();
        CommonsArea.ERROR_REPORTS.clear();
        Context context = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // made and installed by its caller, as setup does
            Thread.setDefaultUncaughtExceptionHandler(new ErrorReporter(context, "cubemaster", Phase.ALPHA));
            crash();
            // Asserted right after join with no polling, so the report must be delivered before
            // the crashing thread ends.
            assertEquals(1, CommonsArea.ERROR_REPORTS.size());
            Map<String, String> report = CommonsArea.ERROR_REPORTS.get(0);
            assertEquals("cubemaster", report.get("projectId"));
            assertEquals("BETA", report.get("phase"));
            assertEquals("WARN", report.get("level"));
            assertEquals("n", report.get("isOOM"));
            assertTrue(report.get("report"), report.get("report").contains("IllegalStateException: boom"));
            // The report's stack text must include a frame from this class, namely the lambda
            // thrown in crash.
            assertTrue(report.get("report").contains("at " + ErrorReporterTest.class.getName()));

            // A filter returning null drops the next report, so the count stays at 1.
            ErrorReporter.setFilterAtCurrentReporter(data -> null);
            crash();
            assertEquals(1, CommonsArea.ERROR_REPORTS.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void secondSetupKeepsThePlatformHandler() throws Exception {
        Engine.startServers();
        Context context = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handled = new ArrayList<Throwable>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handled.add(e));
            ErrorReporter.setup(context, "cubemaster", Phase.ALPHA);
            ErrorReporter.setup(context, "cubemaster", Phase.ALPHA);
            crash();
            // One entry means the lambda handler saw the crash exactly once, not once per setup
            // and not zero times.
            assertEquals(1, handled.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /**
     * Throws on a new thread, so the default handler runs there. join makes the caller wait until
     * that handler has returned.
     */
    private static void crash() throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
    }
}
