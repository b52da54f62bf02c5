/* Stand-in for the notice SDK's notice, as the notice server sends it. */
package jp.quatenex.common.android.notice.notification.model;

public class NotificationData {
    public long id;
    public NotificationType type;
    public String title;
    public String content;
    public String linkUrl;
}
