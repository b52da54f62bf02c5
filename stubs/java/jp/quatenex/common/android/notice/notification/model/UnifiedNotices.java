/*
 * Stand-in for the notice SDK's combined answer: app info, the notice board's new count and the
 * notices, each with its own result (the errors stay out of the serialized form).
 */
package jp.quatenex.common.android.notice.notification.model;

import java.util.List;

import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.model.NoticeException;

public class UnifiedNotices {
    public AppInfoData appInfo;
    public int newCount;
    public List<NotificationData> notifications;

    public boolean appInfoResult;
    public boolean newCountResult;
    public boolean notificationResult;

    public transient NoticeException appInfoError;
    public transient NoticeException newCountError;
    public transient NoticeException notificationError;
}
