/*
 * Bridges purchase requests from the script side to the billing classes and sends each outcome
 * back through AppToCocos2dx.nativeResponse under the caller's key, always with LC_API_RESPONSE.
 * initWithActivity stores the activity in shared static state, and purchase hands that activity to
 * LCBillingManager, so it is expected to be called before purchase. A purchase runs in stages: it
 * looks up the user id, runs the billing flow, then fetches the balance and merges reward fields
 * from the billing result into the balance reply through getRewardResult. itemList is a separate
 * request that wraps the item list response.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.common.android.billing.BillingResult;

import org.cocos2dx.lib.linecocos.billing.LCBillingAPI;
import org.cocos2dx.lib.linecocos.billing.LCBillingManager;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.http.HttpConstants;
import org.cocos2dx.lib.linecocos.http.LineCocosCookie;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class PurchaseCocos2dxToApp {
	private static final String RES_CODE = "resCode";
	private static final int RES_CODE_SUCCESS = 200;

	/**
	 * Set only by initWithActivity and read only by purchase.
	 */
	private static Activity mActivity;

	public static void initWithActivity(Activity activity) {
		mActivity = activity;
	}

	@Deprecated
	public static void itemList(final String key, String value) {
		try {

			LCBillingAPI.getItemList(new HttpListener() {
				@Override
				public void onHttpLoadSuccess(HttpResultModel httpData) {
					JsonParser jsonParser = new JsonParser();

					JsonObject jsonResponse = new JsonObject();
					JsonObject httpDataObj = null;
					// An empty body yields a reply holding only the HTTP status under "resCode",
					// with no "response".
					if (!StringUtils.isEmpty(httpData.getResponseToString())) {
						httpDataObj = (JsonObject) jsonParser.parse(httpData.getResponseToString());
					}

					if (httpDataObj == null) {
						jsonResponse.addProperty(RES_CODE, httpData.getResCode());
					} else {
						// If reading the access cookie throws, "response" and a resCode of 200
						// have already been added, so the catch overwrites resCode with the HTTP
						// status while keeping the body.
						try {
							jsonResponse.add("response", httpDataObj);
							jsonResponse.addProperty(RES_CODE, RES_CODE_SUCCESS);
							String acToken = LineCocosCookie.getInstance().getAccessCookie(httpData.getResHeaders());
							jsonResponse.addProperty("cmm_ac", acToken);
						} catch (Exception e) {
							jsonResponse.addProperty(RES_CODE, httpData.getResCode());
						}
					}

					AppToCocos2dx.nativeResponse(key, jsonResponse.toString(), AppToCocos2dx.LC_API_RESPONSE);
				}

				@Override
				public void onHttpLoadFailure(Exception e) {
					String result = NativeJsonResponseGenerator.getErrJsonString("Billing api failure : " + e.getMessage(), HttpConstants.ERROR_PURCHASE);
					AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_API_RESPONSE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();

			String result = NativeJsonResponseGenerator.getErrJsonString("Billing api exception : " + e.getMessage(), HttpConstants.ERROR_PURCHASE);
			AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_API_RESPONSE);
		}
	}

	public static void purchase(final String key, String productId) {
		String userId = null;
		// Without a user id no billing flow starts, and the caller gets an error with
		// ERROR_PURCHASE at once.
		try {
			userId = UserData.getInstance().getModel().getUserid();

			LogObjects.MAIN_LOG.debug("purchase start = " + productId);
		} catch (Exception e) {
			e.printStackTrace();
			String result = NativeJsonResponseGenerator.getErrJsonString("UserData has no user id info", HttpConstants.ERROR_PURCHASE);
			AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_API_RESPONSE);
			return;
		}

		LCBillingManager.purchase(mActivity, userId, productId, new LCBillingManager.PurchaseListener() {
			@Override
			public void onPurchaseResult(final BillingResult result) {
				LogObjects.MAIN_LOG.debug("purchase result = " + result.result);
				if(!result.result) {
					LogObjects.MAIN_LOG.debug("purchase error status = " + result.error.status);
				}
				final boolean bPurchaseResult = result.result;

				// The balance is fetched whether or not the purchase succeeded, and the saved flag
				// then decides the reply.
				try {
					LogObjects.MAIN_LOG.debug("purchase getBalance start");
					LCBillingAPI.getBalance(new HttpListener() {
						@Override
						public void onHttpLoadSuccess(HttpResultModel httpData) {
							LogObjects.MAIN_LOG.debug("purchase getBalance onHttpLoadSuccess");

							JsonParser jsonParser = new JsonParser();

							// On success the reply is {"response":<balance body with merged
							// "result">,"resCode":200}.
							if(bPurchaseResult) {
								JsonObject httpDataObj = new JsonObject();
								JsonObject resultObj = new JsonObject();

								// An empty or non-object body keeps the empty object, as a missing
								// "result" does below.
								JsonElement httpDataElem = jsonParser.parse(httpData.getResponseToString());
								if(httpDataElem != null && httpDataElem.isJsonObject()) {
									httpDataObj = httpDataElem.getAsJsonObject();

									if(httpDataObj.has("result")) {
										resultObj = httpDataObj.get("result").getAsJsonObject();
									}
								}

								resultObj = getRewardResult(resultObj, result.returnParam);
								if(resultObj != null) {
									httpDataObj.add("result", resultObj);
								}

								JsonObject finalObj = new JsonObject();
								finalObj.add("response", httpDataObj);
								finalObj.addProperty(RES_CODE, RES_CODE_SUCCESS);

								AppToCocos2dx.nativeResponse(key, finalObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
							}else{
								String errJson = NativeJsonResponseGenerator.getErrJsonString("purchase has failed.", HttpConstants.ERROR_PURCHASE);
								AppToCocos2dx.nativeResponse(key, errJson, AppToCocos2dx.LC_API_RESPONSE);
							}
						}

						@Override
						public void onHttpLoadFailure(Exception e) {
							LogObjects.MAIN_LOG.debug("purchase getBalance onHttpLoadFailure");
							LogObjects.HTTP_LOG.error(e);

							// When the balance call fails, resCode still tells the caller whether
							// the purchase went through: 200 if it did and ERROR_PURCHASE if not,
							// with the type set to ERROR either way.
							HttpResultModel httpResult = new HttpResultModel();
							if(bPurchaseResult) {
								httpResult.setResCode(RES_CODE_SUCCESS);
							}else{
								httpResult.setResCode(HttpConstants.ERROR_PURCHASE);
							}
							httpResult.setResType(HttpConstants.HTTP_RES_TYPE.ERROR);
							AppToCocos2dx.nativeResponse(key, HttpResultModel.toString(httpResult), AppToCocos2dx.LC_API_RESPONSE);
						}
					});
				} catch (Exception e) {
					LogObjects.HTTP_LOG.error(e);

					HttpResultModel httpResult = new HttpResultModel();
					if(bPurchaseResult) {
						httpResult.setResCode(RES_CODE_SUCCESS);
					}else{
						httpResult.setResCode(HttpConstants.ERROR_PURCHASE);
					}
					httpResult.setResType(HttpConstants.HTTP_RES_TYPE.ERROR);
					AppToCocos2dx.nativeResponse(key, HttpResultModel.toString(httpResult), AppToCocos2dx.LC_API_RESPONSE);
				}
			}

			@Override
			public void onErrorResult(int errCode, String errMsg) {
				JsonObject response = new JsonObject();
				response.addProperty("result", false);
				response.addProperty("error", errMsg);
				response.addProperty("errCode", errCode);
				response.addProperty(RES_CODE, HttpConstants.ERROR_PURCHASE);

				AppToCocos2dx.nativeResponse(key, response.toString(), AppToCocos2dx.LC_API_RESPONSE);
			}
		});
	}

	/**
	 * Copies popupMessage, amt and rewardType from the billing return parameter into resultObj,
	 * overwriting server keys of the same name and leaving the others alone, then returns the same
	 * object. For a server result {"balance":10} and a parameter {"amt":100,"rewardType":"coin"},
	 * the result is {"balance":10,"amt":100,"rewardType":"coin"}.
	 */
	private static JsonObject getRewardResult(JsonObject resultObj, String returnParamStr) {
		JsonParser jsonParser = new JsonParser();
		JsonElement returnParamObj = jsonParser.parse(returnParamStr);
		if (returnParamObj != null) {
			JsonObject obj = returnParamObj.getAsJsonObject();
			if (obj.has("popupMessage")) {
				JsonElement strElem = obj.get("popupMessage");
				String msg = "";
				// A JSON null message is sent as an empty string rather than dropped.
				if (!strElem.isJsonNull()) {
					msg = strElem.getAsString();
				}
				resultObj.addProperty("popupMessage", msg);
			}
			if (obj.has("amt")) {
				// getAsInt also accepts a numeric string, so "5" becomes 5.
				resultObj.addProperty("amt", obj.get("amt").getAsInt());
			}
			if (obj.has("rewardType")) {
				resultObj.addProperty("rewardType", obj.get("rewardType").getAsString());
			}
		}
		return resultObj;
	}
}
