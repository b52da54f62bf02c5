/*
 * Sends three kinds of request to the billing server. getItemList and getBalance fill in an
 * HttpRequestModel and hand it to HttpManager, which reports the outcome to the given listener.
 * reserveCharge posts a JSON body on the calling thread, waits for the reply and parses it into a
 * BillingReserveResult. In the code shown, reserveCharge is called by LCBillingManager's shop
 * handler, which passes in values it saved from the purchase JSON.
 */
package org.cocos2dx.lib.linecocos.billing;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.billing.model.BillingReserveResult;
import org.cocos2dx.lib.linecocos.cocos2dx.model.HttpRequestModel;
import org.cocos2dx.lib.linecocos.http.HttpLoadExecutor;
import org.cocos2dx.lib.linecocos.http.HttpManager;
import org.cocos2dx.lib.linecocos.http.HttpRequestFactory;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.GsonInstance;
import org.cocos2dx.lib.linecocos.utils.NationUtil;

public class LCBillingAPI {

    /**
     * @param   httpListener
     * @throws  Exception
     * @brief	shop products info
     */	 
	@Deprecated
    public static void getItemList(final HttpListener httpListener) throws Exception {
        // The only parameter is the market locale, which is an empty string when no SIM country
        // code is available.
        Map<String, Object> paramMap = new HashMap<String, Object>();

        // 상점 언어 : SIM 카드 국가 코드 (ex. KR)
        paramMap.put("marketLocale", NationUtil.getSimNationCodeOrEmptyString());

        // The type codes are passed through as given, and the 20000 ms timeout allows the request
        // 20 seconds.
        HttpRequestModel httpRequestModel = new HttpRequestModel();
        httpRequestModel.setUrl(HostUrl.getBillingListUrl());
        httpRequestModel.setHttpType(0);
        httpRequestModel.setMethodType(0);
        httpRequestModel.setUseCache(false);
        httpRequestModel.setUseServer(true);
        httpRequestModel.setTimeout(20000L);
        httpRequestModel.setParams(paramMap);

        // Nothing is returned here; success or failure reaches the caller only through
        // httpListener.
        HttpManager.getInstance().execute(httpRequestModel, httpListener);
    }

    /**
     * @param   productId
     * @param   marketLocation
     * @param   currency
     * @param   price
     * @param   originalCurrency
     * @param   originalPrice
     * @param   language
     * @param   version
     * @return
     * @throws  Exception
     * @brief   set up transaction
     */
    public static BillingReserveResult reserveCharge(String productId, String marketLocation, String currency, String price, String originalCurrency, String originalPrice, String language, String version)
            throws Exception {
        String jsonResult;
        Gson gson;

        // Every argument is put into the body under its own key as given, with no validation.
        // Price values travel as strings.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        gson = GsonInstance.getInstance().getGson();

        paramMap.put("productId", productId);
        paramMap.put("location", marketLocation);
        paramMap.put("currency", currency);
        paramMap.put("price", price);

        paramMap.put("originalCurrency", originalCurrency);
        paramMap.put("originalPrice", originalPrice);

        paramMap.put("language", language);
        paramMap.put("version", version);

        HttpRequestBase httpRequestBase = null;

        // Passing null means no extra headers are added. The body is the map serialized by the
        // shared Gson instance and encoded as UTF-8.
        httpRequestBase = HttpRequestFactory.createHttpPost(HostUrl.getBillingChargeUrl(), null, new StringEntity(gson.toJson(paramMap), "UTF-8"));

        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // HTTP Parameters 체크
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        HttpParams params = httpRequestBase.getParams();
        // Connecting may take up to 10 s, and each wait for data on the socket may take up to 20
        // s.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        HttpResultModel httpResultModel = new HttpLoadExecutor().execute(httpRequestBase, false);
        // The call blocks the current thread until the response arrives or a timeout exception is
        // thrown.
        jsonResult = httpResultModel.getResponseToString();

        // Gson returns null when the response body is empty, and reservePurchase treats that as a
        // server failure.
        BillingReserveResult reserveResult = gson.fromJson(jsonResult, BillingReserveResult.class);

        return reserveResult;
    }
    
	/**
	 * 마일리지 조회
	 * @param httpListener
	 * @throws Exception
	 */
	public static void getBalance(final HttpListener httpListener) throws Exception {
		
		// No parameters are sent, so the server must work out the balance from its own request
		// context.
		HttpRequestModel	httpRequestModel = new HttpRequestModel();
		
		httpRequestModel.setUrl (HostUrl.getBillingBalance());
		httpRequestModel.setHttpType (0);
		httpRequestModel.setMethodType (0);
		httpRequestModel.setUseCache (false);
		httpRequestModel.setUseServer (true);
		httpRequestModel.setTimeout (20000L);
		
		HttpManager.getInstance().execute (httpRequestModel, httpListener);
	}
}
