/* Stand-in for the notice SDK's error: a request to the notice server that failed. */
package jp.quatenex.common.android.notice.model;

public class NoticeException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoticeException(String message, Throwable cause) {
        super(message, cause);
    }
}
