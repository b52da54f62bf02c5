/*
 * Stand-in for the notice SDK's plumbing: finds the running application and its resumed activity,
 * and speaks HTTP to the notice server (the game-servers stand-in) at the address of the app's
 * setting "setting_notice_server_url". Requests run one after another off the main thread; their
 * results come back on the main thread.
 */
package jp.quatenex.common.android.notice;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;

final class NoticeClient {

    interface Call<T> {
        T run() throws NoticeException;
    }

    static final Gson GSON = new Gson();
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "notice");
        t.setDaemon(true);
        return t;
    });

    private static volatile String sServerUrl;
    private static Application sApplication;
    private static Activity sResumed;

    private NoticeClient() {
    }

    /** The running application; from the first call on, its resumed activity is followed. */
    static synchronized Application application() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
        if (app != null && app != sApplication) {
            sApplication = app;
            sResumed = null;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity a) {
                    sResumed = a;
                }

                public void onActivityPaused(Activity a) {
                    if (sResumed == a) {
                        sResumed = null;
                    }
                }

                public void onActivityCreated(Activity a, Bundle b) {
                }

                public void onActivityStarted(Activity a) {
                }

                public void onActivityStopped(Activity a) {
                }

                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }

                public void onActivityDestroyed(Activity a) {
                }
            });
        }
        return app;
    }

    /** The activity in front, or null. */
    static Activity resumedActivity() {
        application();
        return sResumed;
    }

    static void runOnMain(Runnable r) {
        MAIN.post(r);
    }

    /** Runs call off the main thread and hands its result to callback (if any) on the main thread. */
    static <T> void async(final Call<T> call, final LineNoticeCallback<T> callback) {
        Application app = application();
        int id = app.getResources().getIdentifier("setting_notice_server_url", "string", app.getPackageName());
        sServerUrl = id == 0 ? null : app.getString(id);
        WORKER.execute(() -> {
            T data = null;
            NoticeException error = null;
            try {
                data = call.run();
            } catch (NoticeException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new NoticeException(String.valueOf(e.getMessage()), e);
            }
            final NoticeCallbackResult<T> result = new NoticeCallbackResult<T>(data, error);
            if (callback != null) {
                runOnMain(() -> callback.onResult(result.getError() == null, result));
            }
        });
    }

    /** GET path with the settings and params as query; the JSON answer read as type. */
    static <T> T get(String path, Map<String, String> params, Class<T> type) throws NoticeException {
        return GSON.fromJson(request("GET", path + "?" + form(params), null), type);
    }

    /** POST params as a form to path. */
    static void post(String path, Map<String, String> params) throws NoticeException {
        request("POST", path, form(params));
    }

    private static String form(Map<String, String> params) {
        Map<String, String> all = LineNoticeConfig.params();
        all.putAll(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (e.getValue() != null) {
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    private static String request(String method, String pathAndQuery, String body) throws NoticeException {
        if (sServerUrl == null) {
            throw new NoticeException("no notice server set (setting_notice_server_url)", null);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(sServerUrl + pathAndQuery).openConnection();
            c.setConnectTimeout(LineNoticeConfig.getConnectionTimeout());
            c.setReadTimeout(LineNoticeConfig.getConnectionTimeout());
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                if (in != null) {
                    in.transferTo(bytes);
                }
            }
            String text = bytes.toString(StandardCharsets.UTF_8);
            if (status != 200) {
                throw new NoticeException("HTTP " + status + " " + pathAndQuery.split("\\?")[0] + " " + text, null);
            }
            return text;
        } catch (java.io.IOException e) {
            throw new NoticeException(e.toString(), e);
        }
    }
}
