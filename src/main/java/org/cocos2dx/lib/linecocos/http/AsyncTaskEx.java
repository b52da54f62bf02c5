package org.cocos2dx.lib.linecocos.http;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task callable from any thread: doInBackground runs on the network thread pool,
 * onPostExecute then gets its result on the main looper.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        NetworkThreadPoolExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                // If this throws, onPostExecute is never called.
                final Result result = doInBackground(params);
                // Posted to the main looper, not the caller's, so execute works from threads
                // without a looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
