/* Stand-in for the notice SDK's read results of a shown notice, reported to the notice server. */
package jp.quatenex.common.android.notice.model;

public enum NotificationReadResult {
    LATER, DONT_SHOW_AGAIN
}
