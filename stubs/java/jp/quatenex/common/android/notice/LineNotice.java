/*
 * Stand-in for the notice SDK's entry point. Notices, app info, board lists, documents and new
 * counts come from the notice server (the game-servers stand-in, see NoticeClient). Shown notices:
 * a banner goes to the listener's onShowBanner, every other type is a dialog over the activity in
 * front; its buttons report the read result to the server, open its link, or (force update,
 * maintenance) make the app leave through the listener's onMoveTaskToBack.
 */
package jp.quatenex.common.android.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.NoticeBoardActivity;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.model.NotificationReadResult;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

public final class LineNotice {

    /** The notice server's answer to a notice request. */
    private static final class Notifications {
        boolean whitelistUser;
        List<NotificationData> notifications;
    }

    private static AbstractLineNoticeListener sListener;
    private static volatile boolean sWhitelistUser;
    private static UnifiedNotices sLast;
    private static Runnable sPolling;

    private LineNotice() {
    }

    public static void setNoticeListener(AbstractLineNoticeListener listener) {
        NoticeClient.application();
        sListener = listener;
    }

    /** Whether the notice server named the user a whitelist user in its last notice answer. */
    public static boolean isWhitelistUser() {
        return sWhitelistUser;
    }

    /** Gets the notices (remoteCall false: the last ones got, if any) and shows those of option's types. */
    public static void showNotices(boolean remoteCall, NoticeOption option, LineNoticeCallback<UnifiedNotices> callback) {
        load(remoteCall, option, callback);
    }

    /** Gets the notices as showNotices does, showing none. */
    public static void getNotices(boolean remoteCall, NoticeOption option, LineNoticeCallback<UnifiedNotices> callback) {
        load(remoteCall, null, callback);
    }

    private static void load(boolean remoteCall, final NoticeOption showing, final LineNoticeCallback<UnifiedNotices> callback) {
        final LineNoticeCallback<UnifiedNotices> done = (isSuccess, result) -> {
            if (isSuccess) {
                sLast = result.getData();
                if (showing != null && sLast.notifications != null) {
                    show(sLast.notifications, showing);
                }
            }
            if (callback != null) {
                callback.onResult(isSuccess, result);
            }
        };
        if (!remoteCall && sLast != null) {
            final UnifiedNotices last = sLast;
            NoticeClient.runOnMain(() -> done.onResult(true, new NoticeCallbackResult<UnifiedNotices>(last, null)));
            return;
        }
        NoticeClient.async(() -> {
            UnifiedNotices u = new UnifiedNotices();
            try {
                u.appInfo = NoticeClient.get("/notice/appinfo", Collections.emptyMap(), AppInfoData.class);
                u.appInfoResult = true;
            } catch (NoticeException e) {
                u.appInfoError = e;
            }
            try {
                u.newCount = NoticeClient.get("/notice/board/newcount", Map.of("category", "notice"), BoardNewCount.class).getNewCount();
                u.newCountResult = true;
            } catch (NoticeException e) {
                u.newCountError = e;
            }
            try {
                Notifications n = NoticeClient.get("/notice/notifications", Collections.emptyMap(), Notifications.class);
                sWhitelistUser = n.whitelistUser;
                u.notifications = n.notifications;
                u.notificationResult = true;
            } catch (NoticeException e) {
                u.notificationError = e;
            }
            if (!u.appInfoResult && !u.newCountResult && !u.notificationResult) {
                throw u.notificationError;
            }
            return u;
        }, done);
    }

    private static void show(List<NotificationData> notices, NoticeOption option) {
        for (NotificationData n : notices) {
            if (!option.shows(n.type)) {
                continue;
            }
            if (n.type == NotificationType.banner) {
                if (sListener != null) {
                    sListener.onShowBanner(n);
                }
            } else {
                showPopup(n);
            }
        }
    }

    private static void showPopup(final NotificationData n) {
        final Activity activity = NoticeClient.resumedActivity();
        if (activity == null) {
            Log.w("LineNotice", "no activity in front to show notice " + n.id);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(n.title).setMessage(n.content).setCancelable(false);
        if (n.type == NotificationType.forceupdate || n.type == NotificationType.maintenance) {
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                openLink(activity, n.linkUrl);
                if (sListener != null) {
                    sListener.onMoveTaskToBack();
                }
            });
        } else {
            builder.setPositiveButton("Later", (dialog, which) -> onReadNotification(n.id, NotificationReadResult.LATER));
            builder.setNegativeButton("Don't show again", (dialog, which) -> onReadNotification(n.id, NotificationReadResult.DONT_SHOW_AGAIN));
            if (!StringUtils.isBlank(n.linkUrl)) {
                builder.setNeutralButton("Open", (dialog, which) -> openLink(activity, n.linkUrl));
            }
        }
        builder.show();
    }

    /** A web link opens in the browser; any other link is the app's, handed to the listener. */
    private static void openLink(Context context, String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (sListener != null) {
            sListener.onReceiveAppLink(url);
        }
    }

    /** Reports how the user answered a shown notice; "don't show again" keeps it from later answers. */
    public static void onReadNotification(long id, NotificationReadResult result) {
        NoticeClient.async(() -> {
            NoticeClient.post("/notice/notifications/read", Map.of("id", String.valueOf(id), "result", result.name()));
            return null;
        }, null);
    }

    /** Gets and shows the notices every given number of minutes until stopped. */
    public static void startNoticePolling(long minutes) {
        stopNoticePolling();
        final long period = Math.max(1, minutes) * 60000L;
        sPolling = new Runnable() {
            @Override
            public void run() {
                showNotices(true, new NoticeOption(), null);
                NoticeClient.MAIN.postDelayed(this, period);
            }
        };
        NoticeClient.MAIN.postDelayed(sPolling, period);
    }

    public static void stopNoticePolling() {
        if (sPolling != null) {
            NoticeClient.MAIN.removeCallbacks(sPolling);
            sPolling = null;
        }
    }

    public static void getAppInfo(LineNoticeCallback<AppInfoData> callback) {
        NoticeClient.async(() -> NoticeClient.get("/notice/appinfo", Collections.emptyMap(), AppInfoData.class), callback);
    }

    public static void getBoardList(String category, int start, LineNoticeCallback<DocumentList> callback) {
        NoticeClient.async(() -> NoticeClient.get("/notice/board/list",
                Map.of("category", category, "start", String.valueOf(start)), DocumentList.class), callback);
    }

    /** One document; the server counts it read from then on. */
    public static void getBoardContent(String category, String id, LineNoticeCallback<DocumentContent> callback) {
        NoticeClient.async(() -> NoticeClient.get("/notice/board/content",
                Map.of("category", category, "id", id), DocumentContent.class), callback);
    }

    public static void getBoardNewCount(String category, LineNoticeCallback<BoardNewCount> callback) {
        NoticeClient.async(() -> NoticeClient.get("/notice/board/newcount",
                Map.of("category", category), BoardNewCount.class), callback);
    }

    /** Opens the board activity (LineNoticeConfig.setBoardActivity) on the category's list. */
    public static void showBoard(String category) {
        showBoardContent(category, null);
    }

    /** Opens the board activity on one document of the category. */
    public static void showBoardContent(String category, String documentId) {
        Activity activity = NoticeClient.resumedActivity();
        Context context = activity != null ? activity : NoticeClient.application();
        Intent intent = new Intent(context, LineNoticeConfig.getBoardActivity())
                .putExtra(NoticeBoardActivity.EXTRA_CATEGORY, category)
                .putExtra(NoticeBoardActivity.EXTRA_DOCUMENT_ID, documentId);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
