/*
 * Builds user-agent strings and Apache connection managers for HTTP clients. A user agent is made
 * from the app id, app version, locale and build fields, then cached by app id in a static map
 * that is never cleared. Whichever overload runs first for an id therefore fixes the version and
 * locale that later calls see. Both connection managers get the same http and https scheme
 * registry.
 */
package jp.quatenex.android.commons.net;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.nstat.Session;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class HttpClientHelper {

	/** User agents by application id, each computed once. */
	private static final Map<String, String> userAgents = new ConcurrentHashMap<String, String>();

	private HttpClientHelper() {
	}

	public static String getCachedUserAgent(Session session) {
		// String.valueOf maps a null app id to the key null, since ConcurrentHashMap rejects null
		// keys.
		String userAgent = userAgents.get(String.valueOf(session.appId));
		if (userAgent == null) {
			userAgent = userAgent(session.appId, session.appVer, session.locale);
			// Two threads that miss at the same time may both build a value and put it; the later
			// put replaces the earlier one.
			userAgents.put(String.valueOf(session.appId), userAgent);
		}
		return userAgent;
	}

	public static String getCachedUserAgent(Context context, String appId) {
		String userAgent = userAgents.get(String.valueOf(appId));
		if (userAgent == null) {
			String appVer = null;
			try {
				// If the package lookup fails, appVer stays null and the agent reads appId/null.
				appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				PrivateConst.COMMONS_CORE_LOG_OBJECT.warn(e);
			}
			userAgent = userAgent(appId, appVer, context.getResources().getConfiguration().locale);
			userAgents.put(String.valueOf(appId), userAgent);
		}
		return userAgent;
	}

	/** "APP_ID/APP_VERSION (Android OS_VERSION; MODEL; BUILD_ID; LOCALE)" */
	private static String userAgent(String appId, String appVer, Locale locale) {
		// For example, myapp/1.0 (Android 11; MODEL; BUILD; en_US), with the locale printed by
		// Locale.toString.
		return appId + "/" + appVer + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; "
				+ Build.ID + "; " + locale + ")";
	}

	/**
	 * http and https on their default ports. https takes the platform's SSLSocketFactory (android's
	 * org.apache.http classes come first under the Android runtime).
	 */
	private static SchemeRegistry schemes() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return registry;
	}

	/** A manager holding one connection at a time. */
	public static ClientConnectionManager newSingleClientConnectionManager(HttpParams params) {
		return new BasicClientConnectionManager(schemes());
	}

	/** A pooled manager whose limits come from the ConnManagerParams in params. */
	public static ClientConnectionManager newMultiClientConnectionManager(HttpParams params) {
		return new ThreadSafeClientConnManager(params, schemes());
	}
}
