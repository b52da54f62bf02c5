/*
 * Writes a plain-text error report into an in-memory writer. One shared, stateless instance serves
 * every caller.
 */
package jp.quatenex.android.commons.util;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The report: the message (when given), the stack trace and the device.
 */
public final class DefaultErrorReportMaker implements ErrorReportMaker {

    private static final DefaultErrorReportMaker INSTANCE = new DefaultErrorReportMaker();

    private DefaultErrorReportMaker() {
    }

    public static DefaultErrorReportMaker getInstance() {
        return INSTANCE;
    }

    @Override
    public String makeReport(Context context, String errorMsg, Throwable e) {
        // 1024 is only the starting capacity; the buffer grows to fit longer stack traces.
        final StringWriter text = new StringWriter(1024);
        final PrintWriter out = new PrintWriter(text);
        if (errorMsg != null) {
            out.println(errorMsg);
        }
        if (e != null) {
            e.printStackTrace(out);
        }
        // The device line is always written, so even with a null message and a null throwable the
        // report still holds this line: manufacturer, model and device code, then the release and
        // the API level.
        out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + "), Android "
                + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        // Flushing makes sure any buffered text has reached the StringWriter before it is read.
        out.flush();
        return text.toString();
    }
}
