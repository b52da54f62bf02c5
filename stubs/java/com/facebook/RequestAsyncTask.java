/*
 * Stand-in for the Facebook SDK 3.x RequestAsyncTask: runs requests later and hands each answer to
 * its callback on the main thread. The stand-in answers from memory, so the requests run on the
 * main looper too.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {

    private final Request[] mRequests;

    public RequestAsyncTask(Request... requests) {
        mRequests = requests;
    }

    public final RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : mRequests) {
                    request.run();
                }
            }
        });
        return this;
    }
}
