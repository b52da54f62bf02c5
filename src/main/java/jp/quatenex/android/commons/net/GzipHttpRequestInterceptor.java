/*
 * Adds an Accept-Encoding: gzip header to outgoing Apache HttpClient requests. It works through
 * one shared instance, which holds no state and can therefore serve any number of clients.
 */
package jp.quatenex.android.commons.net;

import jp.quatenex.android.commons.annotation.ThreadSafe;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for a gzip body, unless the request already names its encodings.
 */
@ThreadSafe
public final class GzipHttpRequestInterceptor implements HttpRequestInterceptor {

	private static final GzipHttpRequestInterceptor INSTANCE = new GzipHttpRequestInterceptor();

	private GzipHttpRequestInterceptor() {
	}

	public static GzipHttpRequestInterceptor getInstance() {
		return INSTANCE;
	}

	@Override
	public void process(HttpRequest request, HttpContext context) {
		// An Accept-Encoding the caller has already set is left as it is and not merged with gzip.
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
