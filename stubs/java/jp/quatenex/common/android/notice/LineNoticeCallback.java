/*
 * Stand-in for the notice SDK's result callback: called on the main thread when a request ends.
 */
package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.model.NoticeCallbackResult;

public interface LineNoticeCallback<T> {
    void onResult(boolean isSuccess, NoticeCallbackResult<T> result);
}
