/* Stand-in for the notice SDK's showing option: the notice types to show (none added: all). */
package jp.quatenex.common.android.notice.model;

import java.util.EnumSet;

import jp.quatenex.common.android.notice.notification.model.NotificationType;

public class NoticeOption {
    private final EnumSet<NotificationType> mTypes = EnumSet.noneOf(NotificationType.class);

    public void addShowingType(NotificationType type) {
        mTypes.add(type);
    }

    public boolean shows(NotificationType type) {
        return mTypes.isEmpty() || mTypes.contains(type);
    }
}
