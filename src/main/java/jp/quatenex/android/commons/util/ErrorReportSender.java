/*
 * A single enum instance holds the application context that an ErrorReporter passes in. send posts
 * one report's eight fields as a form on the caller's thread.
 */
package jp.quatenex.android.commons.util;

import android.content.Context;

import com.linecorp.LGCMM.R;

import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.net.NameValuePairList;
import jp.quatenex.android.commons.net.SimpleHttpClient;

/**
 * Posts error reports to the report server (the setting setting_error_report_url). It waits for the
 * answer, since a crashing process may end right after.
 */
public enum ErrorReportSender {
    INSTANCE;

    /**
     * The field is volatile because it may be set on one thread and read in send on another.
     * Keeping the application context means no activity is held.
     */
    private volatile Context context;

    /** Called by each ErrorReporter made, with its context. */
    void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void send(ErrorReportData data) {
        // Read once into a local so that the null check and the later use see the same value.
        final Context context = this.context;
        // Before any setContext call, the report is dropped and only logged.
        if (context == null) {
            PrivateConst.COMMONS_CORE_LOG_OBJECT.warn("ErrorReportSender: no context, report not sent: " + data);
            return;
        }
        final NameValuePairList params = new NameValuePairList(8);
        params.add("projectId", data.projectId);
        params.add("phase", data.phase.name());
        params.add("level", data.level.name());
        params.add("version", data.version);
        params.add("device", data.device);
        params.add("model", data.model);
        params.add("isOOM", data.isOOM);
        params.add("report", data.report);

        final SimpleHttpClient client = new SimpleHttpClient();
        try {
            client.postAndConsume(context.getString(R.string.setting_error_report_url), params);
        }
        catch (Exception e) {
            PrivateConst.COMMONS_CORE_LOG_OBJECT.warn("failed to send the error report.", e);
        }
        finally {
            client.close();
        }
    }
}
