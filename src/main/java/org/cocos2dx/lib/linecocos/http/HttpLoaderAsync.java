/*
 * Task that runs HttpLoadExecutor.execute with the request and cache flag in doInBackground and
 * reports to the listener in onPostExecute. A thrown exception, including the
 * NetworkDisableException that wraps I/O failures, is logged and stored so that onHttpLoadFailure
 * receives it.
 */
package org.cocos2dx.lib.linecocos.http;

import org.apache.http.client.methods.HttpRequestBase;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class HttpLoaderAsync extends AsyncTaskEx<Void, Void, HttpResultModel> {
    private HttpRequestBase request;
    private HttpListener listener;
    private Exception exception;
    /**
     * Passed to the executor so that a normal server response is written to the cache file under a
     * name derived from the request URL.
     */
    private boolean useCache;

    public HttpLoaderAsync(HttpRequestBase request, HttpListener listener, boolean useCache) {
        this.request = request;
        this.listener = listener;
        this.useCache = useCache;
    }

    @Override
    protected HttpResultModel doInBackground(Void... params) {
        HttpLoadExecutor loadExecutor = new HttpLoadExecutor();
        HttpResultModel result = null;
        try {
            result = loadExecutor.execute(request, useCache);
        } catch (Exception e) {
            if (request != null) {
                LogObjects.HTTP_LOG.error(request.getURI() + " loading failed.");
            }
            LogObjects.HTTP_LOG.error(e);
            exception = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(HttpResultModel result) {
        // Status codes are not checked here; a server error response still arrives through
        // onHttpLoadSuccess, with its code in the result.
        if (result != null) {
            listener.onHttpLoadSuccess(result);
        } else {
            listener.onHttpLoadFailure(exception);
        }
    }
}
