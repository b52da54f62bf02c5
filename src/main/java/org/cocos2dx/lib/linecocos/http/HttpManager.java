/*
 * Singleton entry point that turns a request model or explicit arguments into an Apache request
 * and runs it on one of the loader tasks, which report back through the listener. The general path
 * first consults the file cache, may answer from it at once, and then decides whether to contact
 * the server as well. Bitmap and file downloads skip the cache check and always build a GET.
 * Argument and construction errors reach the listener synchronously; network results arrive later
 * from the task.
 */
package org.cocos2dx.lib.linecocos.http;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.commons.lang.StringUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cache.FileCacheHelper;
import org.cocos2dx.lib.linecocos.cocos2dx.model.HttpRequestModel;
import org.cocos2dx.lib.linecocos.http.HttpConstants.HTTP_RES_TYPE;
import org.cocos2dx.lib.linecocos.http.HttpConstants.METHOD_TYPE;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.FileUtils;

public class HttpManager {
    private static HttpManager instance = new HttpManager();

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return instance;
    }

    public void execute(HttpRequestModel requestModel, HttpListener listener) {
        METHOD_TYPE methodType;
        // Codes are compared one by one: 0 is GET, 1 POST, 2 PUT, and any other value, such as 3
        // or -1, becomes DELETE.
        if(requestModel.getMethodType() == 0){
            methodType = METHOD_TYPE.GET;
        }else if(requestModel.getMethodType()==1){
            methodType = METHOD_TYPE.POST;
        }else if(requestModel.getMethodType()==2){
            methodType = METHOD_TYPE.PUT;
        }else{
            methodType = METHOD_TYPE.DELETE;
        }

        List<NameValuePair> paramList = null;
        Map<String,Object> paramMap = requestModel.getParams();
        if(paramMap != null){
            paramList = new ArrayList<NameValuePair>();
            for (Map.Entry<String, Object> entry : paramMap.entrySet()){
                // Values become text through String.valueOf, so a null value is sent as the string
                // "null".
                paramList.add(new BasicNameValuePair( entry.getKey(), String.valueOf(entry.getValue())));
            }
        }
        // Both the converted list and the raw map are passed on: GET uses the list, while POST and
        // PUT serialize the map as JSON.
        execute(
                methodType,
                requestModel.getUrl(),
                requestModel.isUseCache(),
                requestModel.isUseServer(),
                paramList,
                requestModel.getTimeout(),
                listener,
                requestModel.getParams());
    }

    public void execute(METHOD_TYPE methodType, String url, boolean useCache, boolean alwaysUseServer,
                        List<NameValuePair> paramList, long timeout, HttpListener listener,Map<String,Object> params) {

        boolean bCacheFound = false;

        // A cache hit calls onHttpLoadSuccess immediately with origin CACHE; a cached file with
        // empty contents counts as a miss.
        if (useCache && listener != null) {
            String data = getCacheData(url);
            if (StringUtils.isNotEmpty(data)) {
                bCacheFound = true;
                HttpResultModel result = new HttpResultModel();
                result.setResponse(data);
                result.setResType(HTTP_RES_TYPE.CACHE);
                listener.onHttpLoadSuccess(result);
            } else {
                bCacheFound = false;
            }
        }
        // With alwaysUseServer the server is asked even after a cache hit, so the listener gets
        // two successes: first CACHE, later SERVER.
        if (alwaysUseServer || !bCacheFound) {
            if (StringUtils.isEmpty(url)) {
                listener.onHttpLoadFailure(new IllegalArgumentException("URL not found!"));
            } else {
                HttpRequestBase requestBase = null;

                try {
                    if (METHOD_TYPE.GET.equals(methodType)) {
                        requestBase = HttpRequestFactory.createHttpGet(url, null, paramList);
                    } else if (METHOD_TYPE.POST.equals(methodType)) {
                        // POST and PUT send the params map as a UTF-8 JSON body; a null map
                        // becomes the JSON literal null.
                        String jsonBody = new Gson().toJson(params);
                        requestBase = HttpRequestFactory.createHttpPost(url, null, new StringEntity(jsonBody,HTTP.UTF_8));

                    } else if (METHOD_TYPE.PUT.equals(methodType)) {
                        String jsonBody = new Gson().toJson(params);
                        requestBase = HttpRequestFactory.createHttpPut(url, null, new StringEntity(jsonBody,HTTP.UTF_8));
                    } else if (METHOD_TYPE.DELETE.equals(methodType)) {
                        requestBase = HttpRequestFactory.createHttpDelete(url, null);
                    }

                    // Reached only when methodType is null, since each of the four enum values
                    // builds a request above.
                    if (requestBase == null) {
                        throw new IllegalArgumentException("Not found methodType : " + url);
                    }
                    HttpParams httpParameters = requestBase.getParams();
                    // The long timeout is cast to int and set on the request's own params; for
                    // example, 20000 stays 20000, but values beyond Integer.MAX_VALUE wrap.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, (int) timeout);
                    HttpConnectionParams.setSoTimeout(httpParameters, (int) timeout);

                    // useCache is passed on so that a normal server response is written to the
                    // cache file that getCacheData reads next time.
                    HttpLoaderAsync loader = new HttpLoaderAsync(requestBase, listener, useCache);
                    loader.execute();
                } catch (Exception e) {
                    // Only errors while building the request land here; failures of the request
                    // itself come later from the task.
                    listener.onHttpLoadFailure(e);
                }
            }
        }
    }
    
    /**
     * Always a GET with no parameters; the task calls onHttpLoadFailure with a null exception when
     * no bitmap was returned.
     */
    public void executeBitmapDownload(String url, long timeout, HttpListener listener) {
        if (StringUtils.isEmpty(url)) {
            listener.onHttpLoadFailure(new IllegalArgumentException("URL not found!"));
        } else {
            try {
                HttpRequestBase requestBase = HttpRequestFactory.createHttpGet(url, null);
                HttpBitmapLoaderAsync loader = new HttpBitmapLoaderAsync(requestBase, (int) timeout, listener);
                loader.execute();
            } catch (Exception e) {
                listener.onHttpLoadFailure(e);
            }
        }
    }

    /**
     * Same as the bitmap path, but the result carries the response entity and the cache path.
     */
    public void executeFileDownload(String url, long timeout, HttpListener listener) {
        if (StringUtils.isEmpty(url)) {
            listener.onHttpLoadFailure(new IllegalArgumentException("URL not found!"));
        } else {
            try {
                HttpRequestBase requestBase = HttpRequestFactory.createHttpGet(url, null);
                HttpFileLoaderAsync loader = new HttpFileLoaderAsync(requestBase, (int) timeout, listener);
                loader.execute();
            } catch (Exception e) {
                listener.onHttpLoadFailure(e);
            }
        }
    }

	/**
	 * Only asks the cache manager for the path; no file is read.
	 */
	public String getCacheFilePath(String url) {
		String cacheName = FileCacheHelper.getCacheNameFromKey(url);
		String cachePath = LineCocosApplication.getInstance().getCacheManager().getCachePath(cacheName);
		return cachePath;
	}

	public String getCacheData(String url) {
		String data = null;
		String cacheName = FileCacheHelper.getCacheNameFromKey(url);
		String cachePath = LineCocosApplication.getInstance().getCacheManager().getCachePath(cacheName);
		// An empty path means there is no cache entry and leaves the result null.
		if(!StringUtils.isEmpty(cachePath)) {
		    data = FileUtils.toString(new File(cachePath));
		}
		return data;
	}
}
