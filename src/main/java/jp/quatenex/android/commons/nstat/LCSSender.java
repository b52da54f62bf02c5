/*
 * sendLCS checks the send switch and reads the server address on the caller's thread, then hands
 * off to send. send posts the session's fields and the event as a form, and once the answer has
 * been read it updates the stored NNB value from the client's cookie store.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;

import com.linecorp.LGCMM.R;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.net.HeaderList;
import jp.quatenex.android.commons.net.NameValuePairList;
import jp.quatenex.android.commons.net.SimpleHttpClient;

import org.apache.http.cookie.Cookie;

/**
 * Sends an event with its session to the LCS server (the setting setting_lcs_url) on a thread of
 * its own, while statistics may be sent. The NNB cookie the server gives is kept for later
 * requests.
 */
public final class LCSSender {

    private LCSSender() {
    }

    public static void sendLCS(Context context, final Session session, final Event event) {
        if (!AppConfig.isNstatSendable()) {
            return;
        }
        // The background thread keeps only the application context, so it never holds an activity
        // that was passed in as context.
        final Context appContext = context.getApplicationContext();
        final String url = appContext.getString(R.string.setting_lcs_url);
        new Thread("LCSSender") {
            @Override
            public void run() {
                send(appContext, url, session, event);
            }
        }.start();
    }

    private static void send(Context context, String url, Session session, Event event) {
        final NameValuePairList params = new NameValuePairList(12);
        params.add("userId", session.userId);
        params.add("sessionId", session.sessionId);
        params.add("appId", session.appId);
        params.add("appVer", session.appVer);
        params.add("nstatVer", String.valueOf(session.nstatVer));
        params.add("osName", session.osName);
        params.add("osVer", session.osVer);
        params.add("deviceName", session.deviceName);
        params.add("locale", String.valueOf(session.locale));
        params.add("nsc", event.pageType);
        // Area and item are joined with a dot: area "bas" and item "launch" give a=bas.launch.
        params.add("a", event.areaCode + "." + event.itemCode);

        final HeaderList headers = new HeaderList(1);
        final String nnb = ValueStore.getNNB(context);
        // No Cookie header is sent when the stored NNB value is null or empty.
        if (StringUtils.isNotEmpty(nnb)) {
            headers.add("Cookie", "NNB=" + nnb + ";");
        }

        final SimpleHttpClient client = new SimpleHttpClient(session);
        try {
            client.postAndConsume(url, headers, params);
            // Each NNB cookie in the store overwrites the saved value, so when there are several,
            // the last one read wins.
            for (Cookie cookie : client.getCookieStore().getCookies()) {
                if ("NNB".equals(cookie.getName())) {
                    ValueStore.setNNB(context, cookie.getValue());
                }
            }
        }
        catch (Exception e) {
            // Failures are only logged, because nothing waits on this thread for a result.
            PrivateConst.COMMONS_CORE_LOG_OBJECT.warn("failed to send LCS event.", e);
        }
        finally {
            client.close();
        }
    }
}
