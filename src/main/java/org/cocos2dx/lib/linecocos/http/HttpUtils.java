/*
 * Shared HTTP helpers. They hold one client built when the class loads, with a user agent looked
 * up from the application context and app id. The other helpers check for a 2xx status, read a
 * response body into text, split a raw cookie string into name/value pairs, and report whether
 * Wi-Fi or mobile data is connected.
 */
package org.cocos2dx.lib.linecocos.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.net.HttpClientHelper;

import org.apache.http.HttpEntity;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.utils.CommonHttpClient;
import org.cocos2dx.lib.linecocos.utils.CookieList;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * HTTP通信用ユーティリティクラス。
 */
public class HttpUtils {
    /** 共通のHTTP Client設定 */
    private static CommonHttpClient httpClient = createCommonHttpClient();

    /**
     * 共通のHttp Clientを生成する
     * @return
     */
    public static CommonHttpClient createCommonHttpClient() {
        // This runs once, during class initialisation, so the application context and app id are
        // read at that moment.
        String userAgent = HttpClientHelper
                .getCachedUserAgent(LineCocosApplication
                    .getContext(), LineAuthAPI.getInstance()
                    .getAppId());
        return new CommonHttpClient(userAgent);
    }

    public static CommonHttpClient getCommonHttpClient() {
        return httpClient;
    }

    /**
     * HTTPステータス正常判断
     */
    public static boolean isNormalResponse(int statusCode) {
        // Accepts 200 through 299: 204 counts as normal, while 199 and 304 do not.
        return 200 <= statusCode && statusCode < 300;
    }

    /**
     * 　HttpEntityをStringタイプに変換 　1. HttpEntityよりrawデータのInutStreamを取得する
     * 　2. rawデータをStringタイプの変数に保存する
     * @throws Exception
     * を返す
     */
    public static String entityToString(HttpEntity entity) throws Exception {

        InputStream is = entity.getContent();
        // read each line from InputStream.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder str = new StringBuilder();
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Every line gets "\n" after it, so "a\r\nb" becomes "a\nb\n". Line endings are
                // normalised, and any non-empty body ends with a newline.
                str.append(line + "\n");
            }
        }
        catch (IOException e) {
            throw e;
        }
        finally {
            try {
                // Runs in finally, so the stream is closed even when reading throws.
                is.close();
            }
            catch (IOException e) {
                throw e;
            }
        }
        return str.toString();
    }

    /**
     * Cookie str to cookie list parse
     */
    public static CookieList parseRawCookie(String rawCookieStr) {
        CookieList cookieList = new CookieList();

        if (!StringUtils.isEmpty(rawCookieStr)) {
            // Each piece is trimmed, split at its first "=" into name and value, or kept as a name
            // with an empty value when it has no "=". For example "a=1; b=x=y; flag" gives a="1",
            // b="x=y" and flag="". A doubled ";;" yields a piece with empty name and value.
            String[] rawCookieParams = rawCookieStr.split(";");
            for (int i = 0; i < rawCookieParams.length; i++) {
                int pos = rawCookieParams[i].trim().indexOf("=");
                String cookieName = "";
                String cookieValue = "";
                if (pos > -1) {
                    cookieName = rawCookieParams[i].trim().substring(0, rawCookieParams[i].trim().indexOf("="));
                    cookieValue =
                            rawCookieParams[i].trim().substring(rawCookieParams[i].trim().indexOf("=") + 1);
                }
                else {
                    cookieName = rawCookieParams[i].trim();
                }
                // 値はログに出さない
                LogObjects.HTTP_LOG.debug("Cookie : " + cookieName);
                cookieList.addCookieData(cookieName, cookieValue); // get cookie name/value
            }
        }
        return cookieList;
    }

    /**
     * WIFIのネット接続可否
     */
    private static boolean getWifiState(Context context) {
        // wifi接続してるかの確認処理(ON/OFF)
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ni is null when the device has no network of this type, which counts as not connected.
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConn = ni != null && ni.isConnected();
        return isConn;
    }

    /**
     * 3Gのネット接続可否
     */
    private static boolean get3GState(Context context) {
        // 3G接続してるかの確認処理(ON/OFF)
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isConn = ni != null && ni.isConnected();
        return isConn;
    }

    /**
     * ネットワークのタイプを含むString型の値を取得。
     * @param context
     * @return 「WIFI」、「3G」、「NO SIGNAL」
     */
    public static String getNetType(Context context) {
        String netType = "NO SIGNAL";
        // Wi-Fi is checked first, so when both Wi-Fi and mobile are connected the result is
        // "WIFI".
        if (getWifiState(context)) {
            netType = "WIFI";
        }
        else if (get3GState(context)) {
            netType = "3G";
        }
        return netType;
    }

    /**
     * ネットワークのタイプを含む数値を取得。
     * WIFIの場合は2、3Gの場合は1、それ以外は0。
     * @param context
     * @return int 値
     */
    public static int getNetTypeValue(Context context) {
        String netType = getNetType(context);
        int retVal = 0;
        // Maps the string from getNetType: "3G" to 1, "WIFI" to 2, "NO SIGNAL" to 0.
        if ("3G".equals(netType)) {
            retVal = 1;
        }
        else if ("WIFI".equals(netType)) {
            retVal = 2;
        }
        return retVal;
    }
}
