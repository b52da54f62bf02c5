/*
 * Serves resource requests from the script side by returning a local file path for a URL, either
 * from the file cache or after downloading the file, and can also clear that cache.
 * API_RESOURCE_USE_RESOURCE checks the cache first when asked and otherwise starts a download
 * through HttpManager. saveFileInThread writes a successful body to disk on a new thread before
 * replying. All replies go through AppToCocos2dx.nativeResponse with the same RETURN_TYPE, and
 * success replies are built by generateSuccessJsonString.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.net.SimpleHttpClient;

import org.apache.http.HttpEntity;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cache.FileCacheHelper;
import org.cocos2dx.lib.linecocos.cache.FileCacheManager;
import org.cocos2dx.lib.linecocos.http.HttpConstants;
import org.cocos2dx.lib.linecocos.http.HttpManager;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.FileUtils;

public class ResourceCocos2dxToApp {
	private static final String API_RESOURCE_URL = "url";
	private static final String API_RESOURCE_USE_CACHE = "useCache";
	private static final String RES_CODE = "resCode";
	private static final int SUCCESS_RES_CODE = 200;
	private static final int RETURN_TYPE = 1;
	private static JsonParser mJsonParser = new JsonParser();

	/**
	 * Images take the same path as any other resource.
	 */
	public static void API_RESOURCE_USE_IMAGE(String key, String value){
		API_RESOURCE_USE_RESOURCE(key, value);
	}

	public static void API_RESOURCE_USE_RESOURCE(final String key, String jsonString){
		try {
			// Both "url" and "useCache" are required, and a missing key or malformed input ends in
			// the catch below with a "request json format error" reply.
			JsonObject jsonObj = (JsonObject) mJsonParser.parse(jsonString);

			final String url = jsonObj.get(API_RESOURCE_URL).getAsString();
			final boolean isUseCache = jsonObj.get(API_RESOURCE_USE_CACHE).getAsBoolean();

			if (isUseCache) {
				FileCacheManager cacheMgr = LineCocosApplication.getInstance().getCacheManager();
				// The cache entry name is derived from the URL by FileCacheHelper, and a hit
				// replies at once with useCache true and no network call.
				String path = FileCacheHelper.getCacheNameFromKey(url);

				if (cacheMgr != null && cacheMgr.isExist(path)) {
					String result = generateSuccessJsonString(true, url, cacheMgr.getCachePath(path));
					AppToCocos2dx.nativeResponse(key, result, RETURN_TYPE);
					return;
				}
			}

			// The timeout is in milliseconds, so this is 20 seconds.
			HttpManager.getInstance().executeFileDownload(url, 20 * 1000, new HttpListener() {
				@Override
				public void onHttpLoadSuccess(HttpResultModel httpData) {
					// Only 2xx counts as success; a 304 or 404, for example, takes the error
					// branch with its status in the message.
					if (httpData.getResCode() >= 200 && httpData.getResCode() < 300) {
						saveFileInThread(httpData, url, key);
					} else {
						// The unread body is consumed so the response stream is released before
						// replying.
						SimpleHttpClient.consumeContent((HttpEntity) httpData.getData());
						String result = NativeJsonResponseGenerator.getErrJsonString("http load success, errCode = " + httpData.getResCode(), HttpConstants.ERROR_CACHE);
						AppToCocos2dx.nativeResponse(key, result, RETURN_TYPE);
					}
				}

				@Override
				public void onHttpLoadFailure(Exception e) {
					e.printStackTrace();
					String result = NativeJsonResponseGenerator.getErrJsonString("http load failure : " + e.getMessage(), HttpConstants.ERROR_CACHE);
					AppToCocos2dx.nativeResponse(key, result, RETURN_TYPE);
				}
			});
		} catch(Exception e) {
			String result = NativeJsonResponseGenerator.getErrJsonString("request json format error", HttpConstants.ERROR_CACHE);
			AppToCocos2dx.nativeResponse(key, result, RETURN_TYPE);
		}
	}

	/**
	 * Expects the download result to carry the HttpEntity in getData and the target path in
	 * getResponse, as the casts show. The file is written on a new thread so the HTTP callback
	 * does not block on disk I/O, and the reply is sent from that thread.
	 */
	protected static void saveFileInThread(final HttpResultModel httpData, final String url, final String key){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpEntity entity = (HttpEntity) httpData.getData();
				String path = (String) httpData.getResponse();

				// A missing path or entity means nothing can be saved, and the caller gets the
				// "wrong http response" error.
				if(StringUtils.isNotEmpty(path) && entity != null){
					try {
						InputStream is = entity.getContent();

						String fullPath = FileUtils.saveFile(is, path);
						// saveFile leaves the body unread when the file is already there
						SimpleHttpClient.consumeContent(entity);
						// useCache false marks the path as freshly downloaded rather than found in
						// the cache.
						String result = generateSuccessJsonString(false, url, fullPath);
						AppToCocos2dx.nativeResponse(key, result, RETURN_TYPE);
					}catch (Exception e){
						e.printStackTrace();
						String result = NativeJsonResponseGenerator.getErrJsonString("http load success, save file error", HttpConstants.ERROR_CACHE);
						AppToCocos2dx.nativeResponse(key, result, RETURN_TYPE);
					}
				}else{
					String result = NativeJsonResponseGenerator.getErrJsonString("http load success, wrong http response", HttpConstants.ERROR_CACHE);
					AppToCocos2dx.nativeResponse(key, result, RETURN_TYPE);
				}
			}
		});
		thread.start();
	}

	public static void API_RESOURCE_DELETE_REPOSITORY(final String key, String value){
		// Clears the whole cache regardless of the request value; without a cache manager the
		// caller gets ERROR_CACHE instead.
		FileCacheManager mgr = LineCocosApplication.getInstance().getCacheManager();
		if (mgr != null) {
			mgr.allClear();

			String response = NativeJsonResponseGenerator.getSuccessJsonString(SUCCESS_RES_CODE);
			AppToCocos2dx.nativeResponse(key, response, RETURN_TYPE);
		}else{
			String result = NativeJsonResponseGenerator.getErrJsonString("get FileCacheManager failed.", HttpConstants.ERROR_CACHE);
			AppToCocos2dx.nativeResponse(key, result, RETURN_TYPE);
		}
	}

	/**
	 * Builds {"result":true,"response":{"useCache":...,"url":...,"path":...},"resCode":200}, where
	 * useCache reports whether the path came from the cache, not the flag sent in the request.
	 */
	private static String generateSuccessJsonString(boolean isUseCache, String url, String path) {
		JsonObject response = new JsonObject();
		response.addProperty("useCache", isUseCache);
		response.addProperty("url", url);
		response.addProperty("path", path);

		JsonObject result = new JsonObject();
		result.addProperty("result", true);
		result.add("response", response);
		result.addProperty(RES_CODE, SUCCESS_RES_CODE);

		return result.toString();
	}
}
