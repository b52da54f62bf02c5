/*
 * Sends the device token to the game's service server and logs whether the server accepted it.
 * PushAPIRequestFactory builds the request, which gets connection and read timeouts and is run by
 * HttpLoadExecutor. Outcomes are only logged, while exceptions from building or running the
 * request, or from parsing the body, reach the caller.
 */
package org.cocos2dx.lib.linecocos.push;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.linecocos.http.HttpConstants;
import org.cocos2dx.lib.linecocos.http.HttpLoadExecutor;
import org.cocos2dx.lib.linecocos.http.HttpUtils;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.push.util.PushAPIRequestFactory;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * 오프라인 푸시 서비스서버 등록 관리자
 *
 *
 */
public class OfflinePushRegistrationManager {


    /**
     * 서비스서버에 등록한다.
     *
     * @param deviceToken 디바이스 토큰
     * @throws Exception 요청 생성 또는 실행 실패 시
     */
    public static void registerToServiceServer(String deviceToken) throws Exception {

        final HttpRequestBase request = PushAPIRequestFactory.createPushRegistrationRequest(deviceToken);
        final HttpParams params = request.getParams();
        HttpConnectionParams.setConnectionTimeout(params, HttpConstants.DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, HttpConstants.DEFAULT_TIMEOUT);

        HttpResultModel result = new HttpLoadExecutor().execute(request, false);

        // A non-normal response code is logged together with the token and body, and the body is
        // not parsed.
        if (!HttpUtils.isNormalResponse(result.getResCode())) {

            LogObjects.PUSH_LOG.error("Fail push registration. rescode : " + result.getResCode()+", deviceToken : "+deviceToken+", responseStr : "+result.getResponseToString());

        } else {
            final String str = result.getResponseToString();
            // The cast throws ClassCastException when the body is valid JSON but not an object,
            // such as an array, and a malformed body throws a Gson parse exception; both
            // propagate.
            JsonObject jsonObj = (JsonObject) new JsonParser().parse(str);

            // Success needs a "result" field that reads as true; a missing field or false is
            // treated as failure.
            if (jsonObj.has("result") && jsonObj.get("result").getAsBoolean()) {
                LogObjects.PUSH_LOG.debug("Success push registration to game server.");

            } else { // 실패
                LogObjects.PUSH_LOG.error("Fail push registration. deviceToken : "+deviceToken+", responseStr : "+result.getResponseToString());

            }
        }
    }


}
