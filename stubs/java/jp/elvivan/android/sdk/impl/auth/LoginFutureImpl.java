/*
 * Stand-in for the sign-in SDK's LoginFutureImpl: ends once, then tells each listener on the main
 * thread (listeners added later are told too).
 */
package jp.elvivan.android.sdk.impl.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.LineLoginFutureListener;
import jp.elvivan.android.sdk.model.AccessToken;

public final class LoginFutureImpl implements LineLoginFuture {

    private final List<LineLoginFutureListener> listeners = new ArrayList<LineLoginFutureListener>();
    private Status status = Status.PROCESSING;
    private AccessToken accessToken;
    private Throwable cause;

    public synchronized Status getStatus() {
        return status;
    }

    public synchronized AccessToken getAccessToken() {
        return accessToken;
    }

    public synchronized Throwable getCause() {
        return cause;
    }

    public void addFutureListener(LineLoginFutureListener listener) {
        synchronized (this) {
            listeners.add(listener);
            if (status == Status.PROCESSING) {
                return;
            }
        }
        notifyListeners();
    }

    void end(Status status, AccessToken accessToken, Throwable cause) {
        synchronized (this) {
            if (this.status != Status.PROCESSING) {
                return;
            }
            this.status = status;
            this.accessToken = accessToken;
            this.cause = cause;
        }
        notifyListeners();
    }

    private void notifyListeners() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<LineLoginFutureListener> toTell;
                synchronized (LoginFutureImpl.this) {
                    toTell = new ArrayList<LineLoginFutureListener>(listeners);
                    listeners.clear();
                }
                for (LineLoginFutureListener listener : toTell) {
                    if (listener != null) {
                        listener.loginComplete(LoginFutureImpl.this);
                    }
                }
            }
        });
    }
}
