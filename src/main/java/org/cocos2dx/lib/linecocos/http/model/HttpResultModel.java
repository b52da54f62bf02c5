package org.cocos2dx.lib.linecocos.http.model;

import org.apache.http.Header;
import org.cocos2dx.lib.linecocos.http.HttpConstants.HTTP_RES_TYPE;
import org.cocos2dx.lib.linecocos.utils.GsonInstance;

/**
 * The result of an HTTP load: status code, where it came from, the parsed response and its text,
 * the response headers and raw data (an entity or bitmap, not part of the JSON form).
 */
public class HttpResultModel {
    private int resCode;
    private HTTP_RES_TYPE resType;
    private Object response;
    private String responseToString;
    /**
     * Transient fields are left out of the JSON by Gson, so headers and raw data never reach the
     * game.
     */
    private transient Header[] resHeaders;
    private transient Object data;

    /** The model as JSON, for a reply to the game. */
    public static String toString(HttpResultModel model) {
        // resType is written by its enum name. A null model gives "null".
        return GsonInstance.getInstance().getGson().toJson(model);
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public void setResType(HTTP_RES_TYPE resType) {
        this.resType = resType;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public String getResponseToString() {
        return responseToString;
    }

    public void setResponseToString(String responseToString) {
        this.responseToString = responseToString;
    }

    public Header[] getResHeaders() {
        return resHeaders;
    }

    public void setResHeaders(Header[] resHeaders) {
        this.resHeaders = resHeaders;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
