package org.cocos2dx.lib.linecocos.http.listener;

import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;

/**
 * Receives the outcome of an HTTP load on the main thread.
 */
public interface HttpListener {
    void onHttpLoadSuccess(HttpResultModel httpData);

    void onHttpLoadFailure(Exception e);
}
