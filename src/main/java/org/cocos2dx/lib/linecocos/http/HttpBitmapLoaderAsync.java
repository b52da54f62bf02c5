/*
 * Task that runs HttpLoadExecutor.executeBitmapDownload in doInBackground and hands the outcome to
 * the listener in onPostExecute. A thrown exception is logged and kept in a field so that
 * onPostExecute can pass it to onHttpLoadFailure.
 */
package org.cocos2dx.lib.linecocos.http;

import org.apache.http.client.methods.HttpRequestBase;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class HttpBitmapLoaderAsync extends AsyncTaskEx<Void, Void, HttpResultModel> {
    private HttpRequestBase request;
    private HttpListener listener;
    /**
     * Written only in doInBackground and read in onPostExecute; stays null unless the executor
     * threw.
     */
    private Exception exception;
    private int timeout;
    
    public HttpBitmapLoaderAsync(HttpRequestBase request, int timeout, HttpListener listener) {
        this.request = request;
        this.listener = listener;
        this.timeout = timeout;
    }
    
    @Override
    protected HttpResultModel doInBackground(Void... params) {
        HttpLoadExecutor loadExecutor = new HttpLoadExecutor();
        HttpResultModel result = null;
        try {
            result = loadExecutor.executeBitmapDownload(request, timeout);
        } catch (Exception e) {
            if(request != null) {
                LogObjects.HTTP_LOG.error(request.getURI() + " loading failed.");
            }
            LogObjects.HTTP_LOG.error(e);
            exception = e;
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(HttpResultModel result) {
        // A null result also comes from a download that returned no bitmap without throwing; then
        // onHttpLoadFailure receives a null exception.
        if(result != null) {
            listener.onHttpLoadSuccess(result);
        } else {
            listener.onHttpLoadFailure(exception);
        }
    }
    
}
