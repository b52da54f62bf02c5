/*
 * Stand-in for the notice SDK's settings: who asks (user, country, language, phase, newly flag,
 * extras, startup flag), how long a request may take and which activity shows the board. Every
 * request to the notice server carries them.
 */
package jp.quatenex.common.android.notice;

import android.app.Activity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.notice.board.NoticeBoardActivity;
import jp.quatenex.common.android.notice.model.LineNoticePhase;

public final class LineNoticeConfig {

    private static LineNoticePhase sPhase = LineNoticePhase.REAL;
    private static boolean sNewly;
    private static boolean sStartup = true;
    private static String sUserId = "";
    private static String sCountry = Locale.getDefault().getCountry();
    private static String sLanguage = Locale.getDefault().getLanguage();
    private static int sConnectionTimeout = 10000;
    private static HashMap<String, String> sExtras = new HashMap<String, String>();
    private static Class<? extends Activity> sBoardActivity = NoticeBoardActivity.class;

    private LineNoticeConfig() {
    }

    public static void setPhase(LineNoticePhase phase) {
        sPhase = phase;
    }

    public static void setIsNewly(boolean newly) {
        sNewly = newly;
    }

    public static void setStartup(boolean startup) {
        sStartup = startup;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setCountry(String country) {
        sCountry = country;
    }

    public static void setLanguage(String language) {
        sLanguage = language;
    }

    public static String getLanguage() {
        return sLanguage;
    }

    public static void setConnectionTimeout(int millis) {
        sConnectionTimeout = millis;
    }

    public static void setExtras(HashMap<String, String> extras) {
        sExtras = extras;
    }

    public static void setBoardActivity(Class<? extends Activity> activity) {
        sBoardActivity = activity;
        NoticeClient.application();
    }

    static Class<? extends Activity> getBoardActivity() {
        return sBoardActivity;
    }

    static int getConnectionTimeout() {
        return sConnectionTimeout;
    }

    /** The settings as request parameters. */
    static Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (sExtras != null) {
            params.putAll(sExtras);
        }
        params.put("userId", sUserId);
        params.put("country", sCountry);
        params.put("language", sLanguage);
        params.put("phase", sPhase.name());
        params.put("newly", String.valueOf(sNewly));
        params.put("startup", String.valueOf(sStartup));
        return params;
    }
}
