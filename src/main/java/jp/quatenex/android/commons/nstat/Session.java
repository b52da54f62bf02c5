/*
 * Captures device, OS, locale and app identifiers once at construction into public final fields,
 * which the event sender reads for its headers. Fixed values come from Build and the Context's
 * resources. userId, sessionId and appVer come from overridable methods, while appId and
 * nstatVersion must be supplied by a subclass. All of these are called from the constructor, so an
 * override runs before the subclass constructor body and cannot rely on the subclass's own fields.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.annotation.Immutable;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.util.Base64Utils;

@Immutable
public abstract class Session {
    protected static final LogObject log = PrivateConst.COMMONS_CORE_LOG_OBJECT;

    /** デバイス名 */
    public final String deviceName;
    /** OS名 ("Android") */
    public final String osName;
    /** OSバージョン */
    public final String osVer;
    /** OSのビルドID */
    public final String buildId;
    /** デバイスの設定ロケール */
    public final Locale locale;
    /** ユーザーID */
    public final String userId;
    /** セッションID */
    public final String sessionId;
    /** アプリケーションID */
    public final String appId;
    /** アプリケーションバージョン */
    public final String appVer;
    /** nStatバージョン */
    public final int nstatVer;

    protected Session(Context context) {
        final Resources res = context.getResources();

        this.osName = "Android";
        this.deviceName = Build.MODEL;
        this.osVer = Build.VERSION.RELEASE;
        this.buildId = Build.ID;
        // Reads the locale of the current resources configuration at construction, so later locale
        // changes are not reflected.
        this.locale = res.getConfiguration().locale;
        this.userId = userId(context);
        this.sessionId = sessionId(context);
        this.appId = appId(context);
        this.appVer = appVersion(context);
        this.nstatVer = nstatVersion(context);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(256);
        sb.append(Session.class.getSimpleName());
        sb.append('{').append("deviceName").append('=').append(deviceName);
        sb.append(',').append("osName").append('=').append(osName);
        sb.append(',').append("osVer").append('=').append(osVer);
        sb.append(',').append("buildId").append('=').append(buildId);
        sb.append(',').append("locale").append('=').append(locale);
        sb.append(',').append("userId").append('=').append(userId);
        sb.append(',').append("sessionId").append('=').append(sessionId);
        sb.append(',').append("appId").append('=').append(appId);
        sb.append(',').append("appVer").append('=').append(appVer);
        sb.append(',').append("nstatVer").append('=').append(nstatVer);
        sb.append('}');
        return sb.toString();
    }

    /**
     * アプリケーションバージョンを返す.
     *
     * @param context Context
     * @return アプリケーションバージョン
     */

    protected String appVersion(Context context) {

        final String results;
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            results = info.versionName;
        }
        catch (Exception e) {
            log.warn(e);
            // Any failure, such as the package not being found, falls back to "1.0" so the
            // constructor still completes.
            return "1.0";
        }
        return results;
    }

    protected String userId(Context context) {
        // Persists across launches through ValueStore, unlike sessionId.
        return ValueStore.getId(context);
    }

    protected String sessionId(Context context) {
        // Each new Session gets a new ID: the current time in milliseconds as a decimal string,
        // Base64-encoded. Two sessions built in the same millisecond therefore share it.
        final long now = System.currentTimeMillis();
        final String nowString = String.valueOf(now);
        return Base64Utils.encode(nowString);
    }

    /**
     * アプリケーションIDを返す.
     *
     * @param context Context
     * @return アプリケーションID
     */
    protected abstract String appId(Context context);

    /**
     * nStatバージョンを返す.
     *
     * @param context Context
     * @return nStatバージョン
     */
    protected abstract int nstatVersion(Context context);
}
