/* Stand-in for the notice SDK's server phase, sent with each request. */
package jp.quatenex.common.android.notice.model;

public enum LineNoticePhase {
    ALPHA, BETA, REAL
}
