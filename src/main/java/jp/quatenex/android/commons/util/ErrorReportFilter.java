/*
 * Rewrites an error report before sending; ErrorReporter sends nothing when it returns null.
 */
package jp.quatenex.android.commons.util;

public interface ErrorReportFilter {
    ErrorReportData doFilter(ErrorReportData errorData);
}
