/*
 * Builds the HTTP POST that registers a device's push token with the server. A map of device type,
 * token and saved language is serialized to JSON with the shared Gson instance. That JSON is sent
 * as the request body to the push registration URL, with a Connection: Close header.
 */
package org.cocos2dx.lib.linecocos.push.util;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.http.HttpRequestFactory;
import org.cocos2dx.lib.linecocos.utils.GsonInstance;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class PushAPIRequestFactory {

    /**
     * The single-argument StringEntity constructor declares UnsupportedEncodingException, and this
     * method passes it on to the caller.
     */
    public static HttpRequestBase createPushRegistrationRequest(String deviceToken)
            throws UnsupportedEncodingException {

        String url = HostUrl.getPushRegistrationUrl();

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("deviceType", "ANDROID");
        paramMap.put("deviceToken", deviceToken);
        // The language lookup runs twice, once for the map and again for the log line, so both
        // read the saved setting.
        paramMap.put("language", LanguageUtil.getLanguageUseSavedLang(LineCocosApplication
                .getContext()));
        LogObjects.PUSH_LOG.debug("push language = "
                + LanguageUtil.getLanguageUseSavedLang(LineCocosApplication.getContext()));

        Gson gson = GsonInstance.getInstance().getGson();

        ArrayList<Header> headerList = new ArrayList<Header>();
        headerList.add(new BasicHeader("Connection", "Close"));
        
        HttpRequestBase req = HttpRequestFactory.createHttpPost(url, headerList, new StringEntity(
                gson.toJson(paramMap)));
        return req;
    }
}
