/*
 * Performs the HTTP work behind the loader tasks. It handles a general request, whose body is
 * either parsed as JSON or streamed into the file cache, as well as a bitmap download and a file
 * download. Each method gets its client from HttpUtils and fills an HttpResultModel with origin
 * SERVER, a status code and a response value. I/O failures in the request and bitmap paths are
 * rethrown as NetworkDisableException; other exceptions are logged and rethrown unchanged.
 * debugPrintToFile is a separate helper that appends text to a file.
 */
package org.cocos2dx.lib.linecocos.http;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import jp.quatenex.android.commons.net.SimpleHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cache.FileCacheHelper;
import org.cocos2dx.lib.linecocos.http.HttpConstants.HTTP_RES_TYPE;
import org.cocos2dx.lib.linecocos.http.exception.NetworkDisableException;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.CommonHttpClient;
import org.cocos2dx.lib.linecocos.utils.FileUtils;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class HttpLoadExecutor {

    public HttpLoadExecutor() {
    }

    /**
     * Records the real status code. With a normal status and useCache, the body is streamed into
     * the cache manager and the response becomes the cached file's text, with no raw string set;
     * otherwise the body is parsed. Headers are stored in both cases.
     */
    public HttpResultModel execute(HttpRequestBase request, boolean useCache) throws Exception {
        HttpResultModel result = null;
        CommonHttpClient httpClient = HttpUtils.getCommonHttpClient();
        HttpResponse response = null;
        try {
            response = httpClient.request(request);
            result = new HttpResultModel();
            result.setResType(HTTP_RES_TYPE.SERVER);
            result.setResCode(response.getStatusLine().getStatusCode());
            LogObjects.HTTP_LOG.debug("StatusCode : " + response.getStatusLine().getStatusCode());
            // Both checks must pass: a cacheable request that gets a non-normal status skips the
            // cache, and its body is parsed as JSON.
            if (HttpUtils.isNormalResponse(result.getResCode()) && useCache) {
                String cacheName = FileCacheHelper.getCacheNameFromKey(request.getURI().toString());
                String cachePath = LineCocosApplication.getInstance().getCacheManager()
                        .putCache(cacheName, response.getEntity().getContent());
                result.setResponse(FileUtils.toString(new File(cachePath)));
            } else {
                String resJson = HttpUtils.entityToString(response.getEntity());
                LogObjects.HTTP_LOG.debug("SERVER RESPONSE : " + resJson);
                // Gson turns the body into maps, lists, strings, doubles or booleans; a body that
                // is not JSON throws a runtime exception, which the second catch logs and
                // rethrows.
                result.setResponse(new Gson().fromJson(resJson, Object.class));
                result.setResponseToString(resJson);
            }

            result.setResHeaders(response.getAllHeaders());

        } catch (IOException e) {
            LogObjects.HTTP_LOG.error(e);
            // Network I/O failures surface as NetworkDisableException, which keeps them apart from
            // parsing or cache errors.
            throw new NetworkDisableException(e);
        } catch (Exception e) {
            LogObjects.HTTP_LOG.error(e);
            throw e;
        } finally {
            // Placed in finally so the response is consumed after success and after every failure.
            SimpleHttpClient.consumeContent(response);

        }
        return result;
    }

    public HttpResultModel executeBitmapDownload(HttpRequestBase request, int timeout) throws Exception {
        HttpResultModel result = null;
        CommonHttpClient httpClient = HttpUtils.getCommonHttpClient();
        try {
            result = new HttpResultModel();
            result.setResType(HTTP_RES_TYPE.SERVER);
            // The code is set to 200 up front because getBitmap yields only a bitmap, with no
            // status line.
            result.setResCode(HttpStatus.SC_OK);

            // Timeouts are written to the params object the client returns, not to the request's
            // params; only the request's URI is used below.
            HttpParams httpParameters = httpClient.getHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);

            Bitmap bm = httpClient.getBitmap(request.getURI().toString());
            // A null bitmap returns no result, so the caller reports a failure.
            if (bm != null) {
                String cacheName = FileCacheHelper.getCacheNameFromKey(request.getURI().toString());
                String path = LineCocosApplication.getInstance().getCacheManager()
                        .getFilePath(cacheName);
                // The response holds the path the cache manager gives for this URL, and the bitmap
                // itself goes into data.
                result.setResponse(path);
                result.setData(bm);
            } else {
                result = null;
            }

        } catch (IOException e) {
            LogObjects.HTTP_LOG.error(e);
            throw new NetworkDisableException(e);
        } catch (Exception e) {
            LogObjects.HTTP_LOG.error(e);
            throw e;
        }
        return result;
    }

    public HttpResultModel executeFileDownload(HttpRequestBase request, int timeout) throws Exception {
        HttpResultModel result = null;
        CommonHttpClient httpClient = HttpUtils.getCommonHttpClient();
        try {
            result = new HttpResultModel();
            result.setResType(HTTP_RES_TYPE.SERVER);

            HttpParams httpParameters = httpClient.getHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            HttpResponse response = httpClient.get(request.getURI().toString());
            // The entity is stored in data without being read or consumed here; the response holds
            // only the cache path for the URL.
            result.setData(response.getEntity());
            StatusLine statusLine = response.getStatusLine();
            // Without a status line, the result code keeps the model's default.
            if (statusLine != null) {
                result.setResCode(response.getStatusLine().getStatusCode());
            }
            String cacheName = FileCacheHelper.getCacheNameFromKey(request.getURI().toString());
            String path = LineCocosApplication.getInstance().getCacheManager()
                    .getFilePath(cacheName);
            result.setResponse(path);
        } catch (Exception e) {
            LogObjects.HTTP_LOG.error(e);
            throw e;
        }

        return result;
    }

    /**
     * Appends one line to a file in the app's external files directory, creating the file first if
     * needed; any error is printed and swallowed.
     */
    public static void debugPrintToFile(String printStr) {
        try {
            File file = new File(LineCocosApplication.getContext().getExternalFilesDir(null), "linebubble_debug.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            PrintWriter printwriter = new PrintWriter(new FileOutputStream(file, true));

            printwriter.println(printStr);
            printwriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
