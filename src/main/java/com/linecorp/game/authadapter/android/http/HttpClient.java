/*
 * Runs each HTTP request on a pooled background thread through HttpURLConnection, reads the whole
 * body into memory, then posts the headers, body, status and any exception to the main looper,
 * where the Response callback runs. aSyncGet puts params into the URL, and aSyncPost sends the
 * entity or a form built from params. Both go through send, which settles the scheme and the
 * timeout when the call is made.
 */
package com.linecorp.game.authadapter.android.http;

import android.os.Handler;
import android.os.Looper;

import com.linecorp.game.authadapter.android.util.HttpUtils;
import com.linecorp.game.authadapter.android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on a background thread and answers on the main thread, with the whole body read.
 */
public final class HttpClient {

	private static final String TAG = HttpClient.class.getName();

	/**
	 * A cached pool starts a new thread whenever all of its threads are busy, so concurrent
	 * requests do not wait behind one another.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Volatile, so a value set on one thread is seen by send on another; the default is 15000 ms.
	 */
	private static volatile int sConnectionTimeout = 15000;

	/** The answer to one request: headers (names in any case), body, status, or the error. */
	public interface Response {
		void onResponse(String txid, Map<String, List<String>> headerFields, InputStream inputStream, int responseCode, Exception error);
	}

	private HttpClient() {
	}

	/** Connect and read timeout of later requests, in milliseconds. */
	public static void setConnectionTimeout(int timeout) {
		sConnectionTimeout = timeout;
	}

	public static void aSyncGet(boolean enableHttps, String url, String txid, Map<String, String> params, Map<String, String> headers, Response response) {
		send("GET", enableHttps, HttpUtils.makeRequestURLString(url, params), txid, headers, null, response);
	}

	/** The entity is the body; without one the params go as a form. */
	public static void aSyncPost(boolean enableHttps, String url, String txid, Map<String, String> params, Map<String, String> headers, String entity, Response response) {
		String body = entity;
		// A non-null entity wins even when params are also given; with neither, the POST is sent
		// with no body.
		if (body == null && params != null) {
			body = HttpUtils.makeParamString(params);
		}
		send("POST", enableHttps, url, txid, headers, body, response);
	}

	private static void send(final String method, boolean enableHttps, String url, final String txid, final Map<String, String> headers,
			final String body, final Response response) {
		final String target = enableHttps && url.startsWith("http://") ? "https://" + url.substring(7) : url;
		// Read once here, so a timeout change made after queueing does not apply to this request.
		final int timeout = sConnectionTimeout;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, List<String>> resHeaders = null;
				byte[] resBody = null;
				int code = -1;
				Exception error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					try {
						conn.setConnectTimeout(timeout);
						conn.setReadTimeout(timeout);
						conn.setRequestMethod(method);
						if (headers != null) {
							for (Map.Entry<String, String> h : headers.entrySet()) {
								conn.setRequestProperty(h.getKey(), h.getValue());
							}
						}
						if (body != null) {
							conn.setDoOutput(true);
							OutputStream out = conn.getOutputStream();
							out.write(body.getBytes("UTF-8"));
							out.close();
						}
						code = conn.getResponseCode();
						// Header names compare without case, so Content-Type and content-type find
						// the same entry; the null key, which holds the status line, is left out.
						resHeaders = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
						for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
							if (h.getKey() != null) {
								resHeaders.put(h.getKey(), h.getValue());
							}
						}
						// From status 400 on, the body comes from the error stream, which may be
						// null; that case gives an empty body rather than none.
						InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
						resBody = in == null ? new byte[0] : readAll(in);
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					Log.e(TAG, method + " " + target + " failed: " + e);
					// If reading the body fails, the status code and headers already read still
					// reach the callback, with a null body.
					error = e;
				}
				final Map<String, List<String>> fHeaders = resHeaders;
				final InputStream fBody = resBody == null ? null : new ByteArrayInputStream(resBody);
				final int fCode = code;
				final Exception fError = error;
				// The post is made on success and failure alike, so the callback runs on the main
				// thread whether or not the request failed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						response.onResponse(txid, fHeaders, fBody, fCode, fError);
					}
				});
			}
		});
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
