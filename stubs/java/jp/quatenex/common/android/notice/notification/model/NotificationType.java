/* Stand-in for the notice SDK's notice types, as the notice server names them. */
package jp.quatenex.common.android.notice.notification.model;

public enum NotificationType {
    forceupdate, maintenance, update, system, page, banner, undefined
}
