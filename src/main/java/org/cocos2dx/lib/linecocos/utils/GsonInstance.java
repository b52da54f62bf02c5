/*
 * Holds one Gson, built on the first getInstance call, with HTML escaping disabled so characters
 * such as <, > and & are written literally in JSON strings.
 */
package org.cocos2dx.lib.linecocos.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonInstance {
    private static GsonInstance mInstance = null;
    private static Gson mGson = null;

    private GsonInstance() {
        mGson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
    }

    public static GsonInstance getInstance() {
        if (mInstance == null) {
            mInstance = new GsonInstance();
        }

        return mInstance;
    }

    public Gson getGson() {
        return mGson;
    }

}
