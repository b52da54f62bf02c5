/* Stand-in for the notice SDK's request result: the data, or the error when the request failed. */
package jp.quatenex.common.android.notice.model;

public class NoticeCallbackResult<T> {
    private final T mData;
    private final NoticeException mError;

    public NoticeCallbackResult(T data, NoticeException error) {
        mData = data;
        mError = error;
    }

    public T getData() {
        return mData;
    }

    public NoticeException getError() {
        return mError;
    }
}
