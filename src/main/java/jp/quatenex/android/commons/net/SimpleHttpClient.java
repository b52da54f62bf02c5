/*
 * Wraps an Apache DefaultHttpClient to send GET and POST requests and return the raw HttpResponse,
 * its text, a decoded Bitmap, or nothing after discarding the body. Every overload ends in
 * request(HttpUriRequest). That method executes the request and rejects any status outside 200–299
 * with FailResponseException after releasing the body. When gzip is enabled, it also passes the
 * response through GzipHttpResponseHelper. Default HttpParams are built lazily, cached in a static
 * field and cloned per instance, so each client can set its own user agent. Callers that take an
 * HttpResponse must consume its content themselves.
 */
package jp.quatenex.android.commons.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.List;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.Constants;
import jp.quatenex.android.commons.annotation.NotThreadSafe;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.nstat.Session;
import jp.quatenex.android.commons.text.EscapeUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

@NotThreadSafe
public class SimpleHttpClient implements Closeable {
	
	private static final LogObject log = new LogObject(SimpleHttpClient.class.getSimpleName());
	
	/**
	 * Typed null that selects the single-NameValuePair overloads. A bare null would be ambiguous
	 * between the NameValuePair and List<NameValuePair> versions, as in get(url, null,
	 * NULL_PARAM).
	 */
	public static final NameValuePair NULL_PARAM = null;
	/**
	 * Both timeouts are in milliseconds, so 20 * 1000 is 20 seconds.
	 */
	public static final int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;
	public static final int DEFAULT_CONNECTION_TIMEOUT = 20 * 1000;
	
	/**
	 * Template that is only cloned (in getDefaultHttpParams(String)) and never handed out
	 * directly, so per-client user agents and customizations don't leak into it.
	 */
	private static volatile BasicHttpParams defaultParams;
	
	protected final DefaultHttpClient client;
	/**
	 * Besides registering the request interceptor, this decides whether request() runs successful
	 * responses through GzipHttpResponseHelper.
	 */
	protected final boolean useGzip;
	
	public SimpleHttpClient() {
		this(Constants.NULL_STR);
	}
	
	/**
	 * Delegates with gzip enabled and a multi-client connection manager.
	 */
	public SimpleHttpClient(String userAgent) {
		this(userAgent, true, false);
	}
	
	/**
	 * The user agent comes from HttpClientHelper's cache for the given session.
	 */
	public SimpleHttpClient(Session nstatSession) {
		this(HttpClientHelper.getCachedUserAgent(nstatSession));
	}
	
	/**
	 * The params are built first because the same HttpParams instance configures both the
	 * connection manager and the DefaultHttpClient.
	 */
	public SimpleHttpClient(String userAgent, boolean useGzip, boolean singleClientConnectionManager) {
		HttpParams params = initHttpParams(userAgent);
		ClientConnectionManager connManager = singleClientConnectionManager? 
				HttpClientHelper.newSingleClientConnectionManager(params) :
				HttpClientHelper.newMultiClientConnectionManager(params);
		client = new DefaultHttpClient(connManager, params);
		this.useGzip = useGzip;
		if (useGzip) {
			client.addRequestInterceptor(GzipHttpRequestInterceptor.getInstance());
		}
	}
	
	public SimpleHttpClient(Session nstatSession, boolean useGzip, boolean singleClientConnectionManager) {
		this(HttpClientHelper.getCachedUserAgent(nstatSession), useGzip, singleClientConnectionManager);
	}
	
	/**
	 * Null-tolerant: a null response or entity is a no-op.
	 */
	public static void consumeContent(final HttpResponse res) {
		if (res != null) {
			consumeContent(res.getEntity());
		}
	}
	
	/**
	 * Failures are logged at verbose level and swallowed, so this can run inside finally blocks
	 * without masking the original exception.
	 */
	public static void consumeContent(final HttpEntity entity) {
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (Exception ignore) {
				log.verbose(ignore);
			}
		}
	}
	
	/**
	 * res must be non-null. The stream is closed before the entity is consumed, and both steps run
	 * even when decoding throws. BitmapFactory returns null for data it can't decode.
	 */
	public static Bitmap extractEntityBitmap(final HttpResponse res) throws Exception {
		Bitmap result = null;
		HttpEntity entity = null;
		InputStream is = null;
		try {
			entity = res.getEntity();
			is = new BufferedInputStream(entity.getContent());
			result = BitmapFactory.decodeStream(is);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
					log.verbose(ignore);
				}
			}
			consumeContent(entity);
		}
		return result;
	}
	
	public static String extractEntityText(final HttpResponse res) throws Exception {
		String result = null;
		HttpEntity entity = null;
		try {
			entity = res.getEntity();
			// UTF-8 is the fallback charset, used only when the entity declares none. The finally
			// block consumes the entity even if reading fails.
			result = EntityUtils.toString(entity, "UTF-8");
		} finally {
			consumeContent(entity);
		}
		return result;
	}
	
	protected static String makeUrl(final String url, final NameValuePair param) {
		boolean hasParam = (url.indexOf('?') > 0);
		StringBuilder buf = new StringBuilder(url.length() + 30);
		buf.append(url);
		if (hasParam) {
			buf.append('&');
		} else {
			buf.append('?');
		}
		buf.append(param.getName())
		.append('=')
		.append(EscapeUtils.encodeUrl(param.getValue()));
		return buf.toString();
	}
	
	protected static String makeUrl(final String url, List<NameValuePair> params) {
		boolean hasParam = (url.indexOf('?') > 0);
		StringBuilder buf = new StringBuilder(url.length() + (params.size() * 30));
		buf.append(url);
		for (int i = 0, size = params.size(); i < size; i++) {
			NameValuePair pair = params.get(i);
			if (!hasParam) {
				buf.append('?');
				hasParam = true;
			} else {
				buf.append('&');
			}
			buf.append(pair.getName())
			.append('=')
			.append(EscapeUtils.encodeUrl(pair.getValue()));
		}
		return buf.toString();
	}
	
	private static final BasicHttpParams getDefaultHttpParams() {
		if (defaultParams == null) {
			defaultParams = newDefaultHttpParams();
		}
		return defaultParams;
	}
	
	private static final BasicHttpParams getDefaultHttpParams(final String userAgent) {
		BasicHttpParams params = null;
		try {
			// Cloning keeps setUserAgent from mutating the shared template. An empty user agent
			// leaves the library's default in place.
			params = (BasicHttpParams)getDefaultHttpParams().clone();
			if (StringUtils.isNotEmpty(userAgent)) {
				HttpProtocolParams.setUserAgent(params, userAgent);
			}
		} catch (Exception notOccurred) {
			log.verbose(notOccurred);
			params = newDefaultHttpParams();
		}
		return params;
	}
	
	/**
	 * Stale-connection checking is off, so a pooled connection closed by the server is not probed
	 * before reuse. Redirects are followed automatically.
	 */
	private static final BasicHttpParams newDefaultHttpParams() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpClientParams.setRedirecting(params, true);
		return params;
	}

	@Override
	public final void close() {
		client.getConnectionManager().shutdown();
	}
	
	public HttpResponse get(final String url)
			throws Exception {
		return get(url, null, NULL_PARAM);
	}
	
	public HttpResponse get(final String url, final NameValuePair param)
			throws Exception {
		return get(url, null, param);
	}
	
	public HttpResponse get(final String url, final List<NameValuePair> params)
			throws Exception {
		return get(url, null, params);
	}
	
	public HttpResponse get(final String url, final List<Header> headers, final NameValuePair param)
			throws Exception {
		// A null param leaves the URL untouched.
		String makedUrl = (param != null)? makeUrl(url, param):url;
		HttpGet method = new HttpGet(makedUrl);
		return request(method, headers);
	}
	
	public HttpResponse get(final String url, final List<Header> headers, final List<NameValuePair> params)
			throws Exception {
		// A null or empty list leaves the URL untouched.
		String makedUrl = ((params != null) && !params.isEmpty())? makeUrl(url, params) : url;
		HttpGet method = new HttpGet(makedUrl);
		return request(method, headers);
	}
	
	/**
	 * For requests whose body is unneeded: consuming releases the connection for reuse. Non-2xx
	 * statuses still surface as FailResponseException.
	 */
	public void getAndConsume(final String url)
			throws Exception {
		consumeContent(get(url));
	}
	
	public void getAndConsume(final String url, NameValuePair param)
			throws Exception {
		consumeContent(get(url, param));
	}
	
	public void getAndConsume(final String url, final List<NameValuePair> params)
			throws Exception {
		consumeContent(get(url, params));
	}
	
	public void getAndConsume(final String url, final List<Header> headers, NameValuePair param)
			throws Exception {
		consumeContent(get(url, headers, param));
	}
	
	public void getAndConsume(final String url, final List<Header> headers, final List<NameValuePair> params)
			throws Exception {
		consumeContent(get(url, headers, params));
	}
	
	public Bitmap getBitmap(final String url)
			throws Exception {
		return getBitmap(url, NULL_PARAM);
	}

	/**
	 * No extra headers are sent; the response body is always released by extractEntityBitmap.
	 */
	public Bitmap getBitmap(final String url, final NameValuePair param)
			throws Exception {
		return extractEntityBitmap(get(url, null, param));
	}
	
	public Bitmap getBitmap(final String url, final List<NameValuePair> params)
			throws Exception {
		return extractEntityBitmap(get(url, null, params));
	}
	
	public String getText(final String url)
			throws Exception {
		return getText(url, null, NULL_PARAM);
	}
	
	public String getText(final String url, final NameValuePair param)
			throws Exception {
		return getText(url, null, param);
	}
	
	public String getText(final String url, final List<NameValuePair> params)
			throws Exception {
		return getText(url, null, params);
	}
	
	public String getText(final String url, final List<Header> headers, final NameValuePair param)
			throws Exception {
		// The response is consumed after its text is read, so nothing is left for the caller to
		// release.
		return extractEntityText(get(url, headers, param));
	}
	
	public String getText(final String url, final List<Header> headers, final List<NameValuePair> params)
			throws Exception {
		return extractEntityText(get(url, headers, params));
	}

	public HttpParams getHttpParams() {
		return client.getParams();
	}

	/**
	 * Any status below 200 or at or above 300 fails: 204 passes, while 199 and 304 throw. The body
	 * is consumed before throwing so the connection returns to the pool.
	 */
	public HttpResponse request(final HttpUriRequest req)
			throws FailResponseException, Exception {
		if (AppConfig.isDebug()) {
			log.verbose(req.getURI());
		}
		HttpResponse res = client.execute(req);
		final int resStatus = res.getStatusLine().getStatusCode();
		if ((HttpStatus.SC_OK > resStatus) || (HttpStatus.SC_MULTIPLE_CHOICES <= resStatus)) {
			consumeContent(res);
			throw new FailResponseException(resStatus);
		}
		if (useGzip) {
			// The client continues with whatever response the helper returns, which may differ
			// from the one executed.
			res = GzipHttpResponseHelper.checkAndSetGzipEntity(res);
		}
		return res;
	}
	
	public HttpResponse request(final HttpUriRequest req, final List<Header> headers)
			throws FailResponseException, Exception {
		// Headers are added to the caller's request object and appended, not replacing same-named
		// headers already on it.
		if ((headers != null) && !headers.isEmpty()) {
			for (int i = 0, size = headers.size(); i < size; i++) {
				Header header = headers.get(i);
				req.addHeader(header);
			}
		}
		return request(req);
	}
	
	public HttpResponse post(final String url)
			throws Exception {
		// The casts pick the HttpEntity overload; a null entity sends a POST with no body.
		return post(url, (List<Header>) null, (HttpEntity) null);
	}
	
	public HttpResponse post(final String url, final NameValuePair param)
			throws Exception {
		return post(url, (List<Header>) null, param);
	}
	
	public HttpResponse post(final String url, final List<NameValuePair> params)
			throws Exception {
		return post(url, (List<Header>) null, params);
	}
	
	public HttpResponse post(final String url, final HttpEntity entity)
			throws Exception {
		return post(url, (List<Header>) null, entity);
	}
	
	public HttpResponse post(final String url, final List<Header> headers, final NameValuePair param)
			throws Exception {
		// A null param yields a null list, which ends as a bodiless POST.
		NameValuePairList params = null;
		if (param != null) {
			params = new NameValuePairList(1);
			params.add(param);
		}
		return post(url, headers, params);
	}
	
	public HttpResponse post(final String url, final List<Header> headers, final List<NameValuePair> params)
			throws Exception {
		UrlEncodedFormEntity entity = null;
		// Pairs are form-encoded as UTF-8; a null or empty list sends no body.
		if ((params != null) && !params.isEmpty()) {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		}
		return post(url, headers, entity);
	}
	
	public HttpResponse post(final String url, final List<Header> headers, final HttpEntity entity)
			throws Exception {
		HttpPost method = new HttpPost(url);
		method.setEntity(entity);
		return request(method, headers);
	}
	
	public void postAndConsume(final String url)
			throws Exception {
		consumeContent(post(url));
	}
	
	public void postAndConsume(final String url, final NameValuePair param)
			throws Exception {
		consumeContent(post(url, param));
	}
	
	public void postAndConsume(final String url, List<NameValuePair> params)
			throws Exception {
		consumeContent(post(url, params));
	}
	
	public void postAndConsume(final String url, final HttpEntity entity)
			throws Exception {
		consumeContent(post(url, entity));
	}
	
	public void postAndConsume(final String url, final List<Header> headers,
			final NameValuePair param) throws Exception {
		consumeContent(post(url, headers, param));
	}
	
	public void postAndConsume(final String url, final List<Header> headers,
			final List<NameValuePair> params)
			throws Exception {
		consumeContent(post(url, headers, params));
	}
	
	public void postAndConsume(final String url, final List<Header> headers, final HttpEntity entity)
			throws Exception {
		consumeContent(post(url, headers, entity));
	}
	
	public String postText(final String url)
			throws Exception {
		return extractEntityText(post(url));
	}
	
	public String postText(final String url, final NameValuePair param)
			throws Exception {
		return extractEntityText(post(url, param));
	}
	
	public String postText(final String url, final List<NameValuePair> params)
			throws Exception {
		return extractEntityText(post(url, params));
	}
	
	public String postText(final String url, final HttpEntity entity)
			throws Exception {
		return extractEntityText(post(url, entity));
	}
	
	public String postText(final String url, final List<Header> headers,
			final NameValuePair param) throws Exception {
		return extractEntityText(post(url, headers, param));
	}
	
	public String postText(final String url, final List<Header> headers,
			final List<NameValuePair> params) throws Exception {
		return extractEntityText(post(url, headers, params));
	}
	
	public String postText(final String url, final List<Header> headers, final HttpEntity entity)
			throws Exception {
		return extractEntityText(post(url, headers, entity));
	}
	
	/**
	 * Hook for subclasses, called during construction before the client exists and before subclass
	 * fields are initialized. The params it returns configure both the connection manager and the
	 * client.
	 */
	protected HttpParams customizeInitialHttpParams(final HttpParams httpParams) {
		return httpParams;
	}
	
	/**
	 * Final so that every construction path applies the defaults, the user agent and the hook in
	 * this order.
	 */
	protected final HttpParams initHttpParams(final String userAgent) {
		return customizeInitialHttpParams(getDefaultHttpParams(userAgent));
	}
	
	@Deprecated
	protected void initHttpParams() {
	}
	
	public CookieStore getCookieStore() {
		return client.getCookieStore();
	}
	
	/**
	 * The new store is used for cookies on all later requests from this client.
	 */
	public void setCookieStore(final CookieStore cookieStore) {
		client.setCookieStore(cookieStore);
	}
}
