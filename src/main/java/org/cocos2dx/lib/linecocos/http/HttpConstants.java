/*
 * Shared timeout values, numeric error codes and enums for scheme, request method and result
 * origin, used by the HTTP classes.
 */
package org.cocos2dx.lib.linecocos.http;

public class HttpConstants {
    public static final int DEFAULT_TIMEOUT = 20000;
    public static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
    
    public static final int ERROR_TIMEOUT = 10000;
    public static final int ERROR_PURCHASE = 10001;
    public static final int ERROR_CACHE = 10004;

    public static final int ERROR_LINE_LOGIN_CANCEL =10010;
    public static final int ERROR_LINE_CHECKING_FAIL = 400;
    public static final int ERROR_LOGIN_FAIL = 401;
    public static final int ERROR_LINE_SERVER_MAINTENANCE = 512;
    public static final int ERROR_LINE_SERVER_FORCEUPDATE = 513;
    public static final int ERROR_LINE_CHANNEL_FAIL = 407;
    public static final int ERROR_LINE_LOGIN_FAIL = 9999;

    public static final int ERROR_SKIP_LOGIN_FAIL = 20001;

    public static enum HTTP_TYPE {
        HTTP, HTTPS
    }

    /**
     * HttpManager maps request codes 0, 1 and 2 to GET, POST and PUT by explicit comparison, and
     * any other code to DELETE.
     */
    public static enum METHOD_TYPE {
        GET, POST, PUT, DELETE
    }

    /**
     * Results read from the cache file carry CACHE; results built from a request carry SERVER.
     */
    public static enum HTTP_RES_TYPE {
        CACHE, SERVER, ERROR
    }

    public static final int MAX_CONNECTION_SIZE = 10;
}
