/*
 * Task that runs HttpLoadExecutor.executeFileDownload in doInBackground and reports to the
 * listener in onPostExecute. That executor returns a non-null result unless it throws, so a
 * failure callback here always carries the exception stored during doInBackground.
 */
package org.cocos2dx.lib.linecocos.http;

import org.apache.http.client.methods.HttpRequestBase;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class HttpFileLoaderAsync extends AsyncTaskEx<Void, Void, HttpResultModel> {

    private HttpRequestBase request;
    private HttpListener listener;
    private Exception exception;
    private int timeout;

    public HttpFileLoaderAsync(HttpRequestBase request, int timeout, HttpListener listener) {
        this.request = request;
        this.listener = listener;
        this.timeout = timeout;
    }

    @Override
    protected HttpResultModel doInBackground(Void... params) {
        // A new executor per run; HttpLoadExecutor has no fields, so tasks share nothing through
        // it.
        HttpLoadExecutor loadExecutor = new HttpLoadExecutor();
        HttpResultModel result = null;
        try {
            result = loadExecutor.executeFileDownload(request, timeout);
        } catch (Exception e) {
            // Guards only the log line; a null request still reaches the executor, whose exception
            // is stored below.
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
        if (result != null) {
            listener.onHttpLoadSuccess(result);
        } else {
            listener.onHttpLoadFailure(exception);
        }
    }
}
