/*
 * Stand-in for the sign-in SDK's ResponseFuture: completed once by the request executor, then tells
 * each listener on the main thread (listeners added later are told too).
 */
package jp.elvivan.android.sdk.impl.request;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;

public final class ResponseFuture<RO> implements ApiRequestFuture<RO> {

    private final List<ApiRequestFutureListener<RO>> listeners = new ArrayList<ApiRequestFutureListener<RO>>();
    private FutureStatus status = FutureStatus.PROCESSING;
    private RO responseObject;
    private Throwable cause;

    public synchronized FutureStatus getStatus() {
        return status;
    }

    public synchronized RO getResponseObject() {
        return responseObject;
    }

    public synchronized Throwable getCause() {
        return cause;
    }

    public void setResponseObject(RO responseObject) {
        synchronized (this) {
            if (status != FutureStatus.PROCESSING) {
                return;
            }
            this.responseObject = responseObject;
            status = FutureStatus.SUCCESS;
        }
        notifyListeners();
    }

    public void setException(Throwable cause) {
        synchronized (this) {
            if (status != FutureStatus.PROCESSING) {
                return;
            }
            this.cause = cause;
            status = FutureStatus.FAILED;
        }
        notifyListeners();
    }

    public void addListener(ApiRequestFutureListener<RO> listener) {
        synchronized (this) {
            listeners.add(listener);
            if (status == FutureStatus.PROCESSING) {
                return;
            }
        }
        notifyListeners();
    }

    private void notifyListeners() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<ApiRequestFutureListener<RO>> toTell;
                synchronized (ResponseFuture.this) {
                    toTell = new ArrayList<ApiRequestFutureListener<RO>>(listeners);
                    listeners.clear();
                }
                for (ApiRequestFutureListener<RO> listener : toTell) {
                    listener.requestComplete(ResponseFuture.this);
                }
            }
        });
    }
}
