/*
 * Stand-in for the billing SDK's HTTP helper: spaces out the shop API calls.
 */
package jp.quatenex.common.android.billing.api.util;

public final class HttpUtil {

    /** Shortest time between two shop API calls. */
    private static final long MIN_INTERVAL_MS = 300;
    private static long sLastCall;

    private HttpUtil() {
    }

    /** Waits until MIN_INTERVAL_MS has passed since the last call, then marks this one. */
    public static synchronized void checkApiDelay() {
        long wait = sLastCall + MIN_INTERVAL_MS - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        sLastCall = System.currentTimeMillis();
    }
}
