/*
 * Connects the Google in-app billing plugin to a coin shop server and runs item purchases.
 * initShop must run first: it creates the plugin, initializes InAppBilling and registers
 * CoinBillingShopAPIHandler under "SHOP_COIN", the same key that purchase passes to purchaseItem.
 * setupPlugin and disposePlugin start and end the plugin's IAB helper. purchase parses the product
 * JSON into static fields and then posts purchaseItem to the main thread. The reservation step
 * calls reservePurchase, which reads those same static fields, so it uses whatever values the most
 * recent purchase call stored.
 */
package org.cocos2dx.lib.linecocos.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.Locale;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.InAppBilling;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;

import org.cocos2dx.lib.linecocos.billing.model.BillingReserveResult;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.cocos2dx.lib.linecocos.utils.NationUtil;

public class LCBillingManager {
	/**
	 * These fields are written by purchase and read later by reservePurchase, because PurchaseInfo
	 * carries only the product id.
	 */
	private static String	sCurrency;
	private static String	sOriginalCurrency;
	
	private static String	sLocation;
	private static String	sPrice;
	private static String	sOriginalPrice;
	
	private static String 	sVersion;
	
	/**
	 * Sent to PurchaseListener when the purchase JSON cannot be parsed or the userId is empty.
	 */
	private static final int UNEXPECTED_ERROR = 499;
	public 	static final int PURCHASE_FAIL_SERVER_ERROR = 292;
	public 	static final int PURCHASE_FAIL_PURCHASE = 301;
	
	public static void initShop(Context context) {
		
		// The Google plugin is created before initBilling, and setupPlugin and disposePlugin later
		// look it up through PG.GOOGLE.
		BillingManagerGooglePlugin.create();
		
		// Initialize InAppBilling module
		InAppBilling.initBilling(context);
		
		// Set shop api server handler
		InAppBilling.setShopServer("SHOP_COIN", new CoinBillingShopAPIHandler());
		
		// Set fail log server
		InAppBilling.setFailLog(context, "https://tx.billing.example/register/log");
	}
	
	public static void setupPlugin(Context context) {
		// The cast relies on initShop having registered a BillingManagerGooglePlugin as the Google
		// plugin.
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		plugin.setupIAB(context, new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				// The setup result is checked, but nothing is done in either branch.
				if (result.isSuccess()) {
				}
			}
		});
	}
	
	public static void disposePlugin() {
		// The InAppBilling context is released before the IAB helper is disposed.
		InAppBilling.onDestroyContext();
		
		BillingManagerGooglePlugin plugin 	= (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		plugin.disposeIab();
	}
	
	public interface PurchaseListener {
		void onPurchaseResult(BillingResult result);
		void onErrorResult(int resultStatus, String errorMessage);
	}

	
	public static void purchase(final Activity activity, String userId, String purchaseString, final PurchaseListener listener) {
		final PurchaseInfo info = new PurchaseInfo();
		
		JsonParser parser = new JsonParser();
		
		LogObjects.MAIN_LOG.debug("purchaseString = " + purchaseString);
		
		
		try {
			// A string that is not a JSON object throws here and reaches the listener through the
			// catch.
			JsonObject jsonObj = (JsonObject) parser.parse(purchaseString);
			
			// JsonObject.get returns null for a missing key, so getAsString then throws. The catch
			// below turns a missing originalCurrency, originalPrice, location or productId into
			// UNEXPECTED_ERROR.
			sOriginalCurrency 		= jsonObj.get("originalCurrency").getAsString();
			sOriginalPrice 			= jsonObj.get("originalPrice").getAsString();
			
			// 통화와 가격은 원래 값을 그대로 사용
			sCurrency 			= sOriginalCurrency;
			sPrice 				= sOriginalPrice;
			sLocation			= jsonObj.get("location").getAsString();
			
			info.productId 		= jsonObj.get("productId").getAsString();
		} 
		catch (Exception e) {
			LogObjects.MAIN_LOG.debug("purchase json error : " + e.getMessage());
			if (listener != null) {
				listener.onErrorResult(UNEXPECTED_ERROR, "purchase json error : " + e.getMessage());
			}
			return ;
		}

		// The static fields are already overwritten at this point, even when the purchase is
		// rejected for an empty userId.
		if (StringUtils.isNotEmpty(userId)) {
			info.userHash   	= userId; // 필수
			// For example, a Japanese-language device with a JP SIM gives the locale ja_JP.
			// Without a SIM country code, the country part is empty.
			info.locale 		= new Locale(Locale.getDefault().getLanguage(), NationUtil.getSimNationCodeOrEmptyString());
			info.pg 			= PG.GOOGLE;
			
	        // 구매 처리는 메인 스레드에서 실행
	        Handler UIHandler = new Handler(Looper.getMainLooper());
	        // purchase returns right after posting. The listener is called later, from the billing
	        // callback.
	        UIHandler.post(new Runnable() {
	            public void run() {
	            	
	        		// InAppBilling process purchase
	        		InAppBilling.purchaseItem(activity, new BillingListener() {

	        			@Override
	        			public void onPurchaseResult(BillingResult result) {
	        				if (result.result) {
	        					LogObjects.HTTP_LOG.debug("Purchase Item result call Success!!!");
	        					if (listener != null) {
	        						listener.onPurchaseResult(result);
	        					}
	        				}
	        				else {
	        					// The listener is told about the failure first, and then the
	        					// failure is written to the error log with the status code as its
	        					// tag.
	        					BillingError error = result.error;

	        					LogObjects.HTTP_LOG.debug("Purchase Item result call failed!!! " + error.statusMessage);
	        					if (listener != null) {
	        						listener.onErrorResult(error.status, error.statusMessage);
	        					}

	        					StringBuilder message = new StringBuilder();
	        					message.append("Billing failed : " + error.statusMessage + " : " + info.userHash);

	        					NeloLog.error(String.valueOf(error.status), message.toString(),
	        							"LCBillingManager.purchase");

	        				}
	        			}
	        		}, "SHOP_COIN", info);
	            }
	        });
		}
		else {
			if (listener != null) {
				listener.onErrorResult(UNEXPECTED_ERROR, "purchase userId is empty");
			}
		}
        
	}
	
	/**
	 * Registered under "SHOP_COIN" in initShop. It turns the server's reservation reply into the
	 * ReservationResult that the billing library expects.
	 */
	private static class CoinBillingShopAPIHandler implements BillingShopApiHandler {
		
		public CoinBillingShopAPIHandler() {
		}
		
		
		@Override
		public ReservationResult reservePurchase(PurchaseInfo info) {
			// The delay check runs before every reservation request.
			HttpUtil.checkApiDelay();

			LogObjects.MAIN_LOG.debug("PurchaseInfo : " + info.toString());

			ReservationResult reserveResult = new ReservationResult();
			
			
			try {
				
				
				// This is a blocking network call. The language is taken from the device default
				// locale, not from the JSON.
				BillingReserveResult sbReserveResult = LCBillingAPI.reserveCharge(info.productId, sLocation, sCurrency, sPrice, sOriginalCurrency, sOriginalPrice, Locale.getDefault().getLanguage(), sVersion);
				
				// A null result comes from an empty response body and is given the same status and
				// message as an exception.
				if (sbReserveResult == null) {
					reserveResult.status = 92;
					reserveResult.message = ErrorMsgHandler.getMessage(Locale.getDefault(), PURCHASE_FAIL_SERVER_ERROR);
				}
				else if (sbReserveResult.getResult().getStatus() == 0) {
					LogObjects.MAIN_LOG.debug("purchase status ok");
					// 통과

					reserveResult.status = sbReserveResult.getResult().getStatus();
					reserveResult.nhnOrderId = sbReserveResult.getResult().getOrderId();
					reserveResult.confirmUrl = sbReserveResult.getResult().getConfirmAddr() + sbReserveResult.getResult().getOrderId() + "/confirm";
					
				}
				else {
					// Any other server status becomes status 1 with the purchase-fail message. The
					// server's own code appears only in the log.
					LogObjects.MAIN_LOG.debug("purchase status failed : " + sbReserveResult.getResult().getStatus());
					reserveResult.status = 1;
					reserveResult.message = ErrorMsgHandler.getMessage(Locale.getDefault(), LCBillingManager.PURCHASE_FAIL_PURCHASE);
				}
			}
			catch(Exception e) {
				// Network, timeout and parse failures all end up here.
				LogObjects.HTTP_LOG.error(e);
				reserveResult.status = 92;
				reserveResult.message = ErrorMsgHandler.getMessage(Locale.getDefault(), PURCHASE_FAIL_SERVER_ERROR);
			}
			
			// After any failure, the order id and confirm URL are logged as null.
			LogObjects.HTTP_LOG.debug("ReserveResult : " + reserveResult.status);
			LogObjects.HTTP_LOG.debug("nhn Order ID : " + reserveResult.nhnOrderId);
			LogObjects.HTTP_LOG.debug("confirm URL : " + reserveResult.confirmUrl);
			return reserveResult;
		}
	}
}
