/*
 * Stand-in for the notice SDK's listener: the hooks the SDK calls while it shows notices
 * (a banner notice to show, a notice's link to open, a notice that makes the app leave).
 */
package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.notification.model.NotificationData;

public abstract class AbstractLineNoticeListener {

    public void onShowBanner(NotificationData noti) {
    }

    public void onReceiveAppLink(String linkUrl) {
    }

    public void onMoveTaskToBack() {
    }
}
