/*
 * Named loggers, one per subsystem tag, shared as constants; the private constructor stops
 * instantiation. In this package, FileUtils logs stream errors to CACHE, storage checks to MAIN
 * and asset copies to DB.
 */
package org.cocos2dx.lib.linecocos.utils;

import jp.quatenex.android.commons.lang.LogObject;

public final class LogObjects {
    private LogObjects() { ; }

    public static final LogObject MAIN_LOG = new LogObject("MAIN");
    public static final LogObject WEBVIEW_LOG = new LogObject("WebView");
    public static final LogObject COCOS2DX_TO_APP_LOG = new LogObject("Cocos2dxToApp");

    public static final LogObject CACHE_LOG = new LogObject("CACHE");
    public static final LogObject HTTP_LOG = new LogObject("HTTP");
    public static final LogObject LITMUS_LOG = new LogObject("LITMUS");
    public static final LogObject PUSH_LOG = new LogObject("PUSH");
    public static final LogObject DB_LOG = new LogObject("DB");
    public static final LogObject GROWTHY_LOG = new LogObject("GROWTHY");
    public static final LogObject FACEBOOK = new LogObject("FACEBOOK");
}
