package jp.quatenex.android.commons.util;

import android.content.Context;

/**
 * Makes the text of an error report.
 */
public interface ErrorReportMaker {
    /**
     * The default implementation accepts a null errorMsg, a null e, or both.
     */
    String makeReport(Context context, String errorMsg, Throwable e);
}
