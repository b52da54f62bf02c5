package jp.quatenex.android.commons.nstat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the application version seen at the last start, to tell a first launch from an update.
 */
public final class NstatDB {

    public enum AppStatus {
        /** The first start after installation. */
        INITIALIZED,
        /** The first start of another version. */
        UPDATED,
        /** Any other start. */
        LAUNCHED
    }

    private NstatDB() {
    }

    /**
     * The status of this start, from the stored version and the session's; stores the session's.
     */
    public static synchronized AppStatus getAppStatus(Context context, Session session) {
        final SharedPreferences sp = context.getSharedPreferences("_commons_nstat_db", Context.MODE_PRIVATE);
        final String stored = sp.getString("app_version", null);
        final String current = String.valueOf(session.appVer);
        // Same version as stored: nothing is written, so every later start also gives LAUNCHED.
        if (current.equals(stored)) {
            return AppStatus.LAUNCHED;
        }
        // Written before returning, so the next call already sees this version. For example,
        // stored "1.0" and current "1.1" gives UPDATED once, then LAUNCHED.
        sp.edit().putString("app_version", current).commit();
        return (stored == null) ? AppStatus.INITIALIZED : AppStatus.UPDATED;
    }
}
