/*
 * Holds and builds the cookie strings sent to the server. A cmm_ac token read from Set-Cookie
 * headers is kept in a static field. The default cookie pairs that token with the device UUID, so
 * getAccessCookie must see a response carrying cmm_ac before the default cookie has a real token;
 * until then its cmm_ac is empty. Separate builders assemble the signup and guest-login cookies
 * from caller values. Small helpers read single headers, pull cmm_ac from JSON and form the
 * App-Version header value.
 */
package org.cocos2dx.lib.linecocos.http;

import android.os.Build;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.quatenex.android.commons.lang.StringUtils;

import org.apache.http.Header;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.utils.AppVersionProvider;
import org.cocos2dx.lib.linecocos.utils.CookieList;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * LINE Cocosのcookie管理クラス。
 * 
 */
public class LineCocosCookie {
    private static LineCocosCookie mInstance;
    /** cmm_ac保持 */
    private static String SAVED_COOKIE_AC = "";

    /**
     * コンストラクタ
     */
    private LineCocosCookie() {

    }

    /**
     * LineCocosCookie取得
     * @return
     */
    public static LineCocosCookie getInstance() {
        // Created lazily on the first call, with no locking.
        if (mInstance == null) {
            mInstance = new LineCocosCookie();
        }
        return mInstance;
    }

    /**
     * HTTPヘッダーからcmm_ac情報を取得する。
     */
    public String getAccessCookie(Header[] headerArray) {
        String accessCookie = null;
        // The first Set-Cookie header with a cmm_ac value is read; the saved value is kept when
        // no header has one.
        for (int i = 0; headerArray.length > i; i++) {
            if (headerArray[i].getName().equalsIgnoreCase("Set-Cookie")) {
                String cookieStr = headerArray[i].getValue();
                // The value returned comes from the last Set-Cookie header checked. With no match
                // it is that header's lookup result, or null when the array has no Set-Cookie
                // header at all.
                accessCookie = HttpUtils.parseRawCookie(cookieStr).getCookieValue("cmm_ac");
                if (!StringUtils.isEmpty(accessCookie)) {
                    // Only a non-empty token replaces the saved one, which getDefaultCookieList
                    // later sends.
                    SAVED_COOKIE_AC = accessCookie;
                    break;
                }
            }
        }
        return accessCookie;
    }

    /**
     *　HTTPヘッダーからKeyに応じた値を取得する。
     * @param headerArray
     * @param key
     * @return
     */
    public String getHeaderByName(Header[] headerArray, String key) {
        String headerValue = "";
        // Header names are compared case-insensitively and the first match wins; "" is returned
        // when nothing matches.
        for (int i = 0; headerArray.length > i; i++) {
            if (headerArray[i].getName().equalsIgnoreCase(key)) {
                headerValue = headerArray[i].getValue();
                break;
            }
        }
        return headerValue;
    }

    /**
     * 新規登録(signup)のcookie文字列を生成。
     * @param lineAccessToken ラインアクセストークン
     * @param guestMid　ゲストMID
     * @param guestLF_AC　ゲストクッキー
     * @param cmmAc　cmm_ac
     * @return
     */
    public String getSignupCookieStr(String lineAccessToken, String guestMid, String guestLF_AC, String cmmAc) {
        CookieList cookieList = new CookieList();
        // Guest values are added only when not blank. cc and udid are always added, whatever
        // lineAccessToken holds.
        if (!StringUtils.isBlank(guestMid))
            cookieList.addCookieData("guestMid", guestMid);
        if (!StringUtils.isBlank(guestLF_AC))
            cookieList.addCookieData("guestCookie", guestLF_AC);
        cookieList.addCookieData("cc", lineAccessToken);
        cookieList.addCookieData("udid", DeviceUUIDUtil.getInstance().getDeviceUUID());
        // cmm_acがある場合はCookieに含む
        if (!StringUtils.isBlank(cmmAc))
            cookieList.addCookieData("cmm_ac", cmmAc);
        return cookieList.toString();
    }

    /**
     * ゲストログイン(login)のcookie文字列を生成。
     * @param lineAccessToken ラインアクセストークン
     * @param encryptedInfo 暗号化データ
     * @param guestLF_AC ゲストクッキー
     * @return
     */
    public String getGuestCookieStr(String lineAccessToken, String encryptedInfo, String guestLF_AC) {
        CookieList cookieList = new CookieList();
        cookieList.addCookieData("cc", lineAccessToken);
        cookieList.addCookieData("encrypted", encryptedInfo);
        cookieList.addCookieData("udid", DeviceUUIDUtil.getInstance().getDeviceUUID());
        if (!StringUtils.isBlank(guestLF_AC))
            cookieList.addCookieData("guestCookie", guestLF_AC);
        return cookieList.toString();
    }

    /**
     * 一般用cookie生成(cmm_ac&端末UUID)を生成。
     * @return
     */
    private CookieList getDefaultCookieList() {
        CookieList cookieList = new CookieList();
        // SAVED_COOKIE_AC stays "" until getAccessCookie stores a token, so before that this
        // cookie carries an empty cmm_ac.
        cookieList.addCookieData("cmm_ac", SAVED_COOKIE_AC);
        cookieList.addCookieData("udid", DeviceUUIDUtil.getInstance().getDeviceUUID());
        return cookieList;
    }

    /**
     * 一般用cookie文字列を取得する。
     * @return
     */
    public String getDefaultCookieStr() {
        return getDefaultCookieList().toString();
    }

    /**
     * JsonStringからcmm_acを取得する。
     * @param value
     * @return
     */
    public String getCookieFromJsonString(String value) {
        String cookie = "";
        try {
            JsonParser parser = new JsonParser();
            JsonObject node = (JsonObject) parser.parse(value);
            // Every failure lands in the catch and leaves the result as "": text that is not a
            // JSON object fails the cast, and a missing cmm_ac key makes get return null.
            cookie = node.get("cmm_ac").getAsString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return cookie;
    }

    /**
     * アプリのバージョン文字列を取得する。
     * @return
     */
    public String getAppVersionString() {
        // Produces "appId/appVersion;android/osRelease". HttpRequestFactory reads it once, at its
        // own class load, for the App-Version header.
        return LineAuthAPI.getInstance()
                .getAppId()
                + "/" + AppVersionProvider.getInstance().getAppVersion() + ";android/" + Build.VERSION.RELEASE;
    }

    /**
     * Header から"Nation-Code"から国コードを抽出する。
     * @param headerArray
     * @return
     */
    public String getNationCode(Header[] headerArray) {
        String nationCode = "";
        // The same first-match, case-insensitive search as getHeaderByName, fixed to
        // "Nation-Code"; "" when it is absent.
        for (int i = 0; headerArray.length > i; i++) {
            if (headerArray[i].getName().equalsIgnoreCase("Nation-Code")) {
                nationCode = headerArray[i].getValue();
                break;
            }
        }
        return nationCode;
    }

    /**
     * 保存しているCookie文字列を取得
     */
    public String getCookieString() {
        String cookieString = "";
        try {
            // If any step of reading the token throws, the result stays "" rather than becoming a
            // bare "cmm_ac=" prefix.
            cookieString = "cmm_ac=" + UserData.getInstance()
                    .getModel()
                    .getAcToken();
        }
        catch (Exception e) {
            LogObjects.WEBVIEW_LOG.debug("Getting accessToken has failed. : " + e.getMessage());
        }
        // トークンはログに出さない
        LogObjects.WEBVIEW_LOG.debug("cookieString length = " + cookieString.length());
        return cookieString;
    }
}
