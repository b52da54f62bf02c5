/*
 * Every address is read from the string resources through the application's context on each call.
 * Nothing is cached, so the application's onCreate must have run before any call.
 */
package org.cocos2dx.lib.linecocos;

import com.linecorp.LGCMM.R;

/**
 * The game servers' addresses, built from the build's settings (setting_server_url and the Nelo
 * settings in res/values/settings.xml).
 */
public final class HostUrl {

	private HostUrl() {
	}

	private static String setting(int id) {
		return LineCocosApplication.getContext().getString(id);
	}

	private static String api(String path) {
		return setting(R.string.setting_server_url) + path;
	}

	public static String getGuestAuthUrl() {
		return api("/api/guest/auth");
	}

	public static String getGuestCookieLoginUrl() {
		return api("/api/guest/login");
	}

	/** oauthType is "line" or "facebook". */
	public static String getSocialAuthUrl(String oauthType) {
		// oauthType goes into the path unencoded, so "line" gives .../api/line/auth.
		return api("/api/" + oauthType + "/auth");
	}

	public static String getSocialCookieLoginUrl(String oauthType) {
		return api("/api/" + oauthType + "/login");
	}

	public static String getBillingListUrl() {
		return api("/api/billing/list");
	}

	public static String getBillingChargeUrl() {
		return api("/api/billing/reserve");
	}

	public static String getBillingBalance() {
		return api("/api/billing/balance");
	}

	public static String getPushRegistrationUrl() {
		return api("/api/push/registration");
	}

	public static String getNeloAppId() {
		return setting(R.string.setting_nelo_app_id);
	}

	public static String getNeloServerUrl() {
		return setting(R.string.setting_nelo_server_url);
	}

	public static int getNeloNdkServerPort() {
		// Parsed on each call; a setting that is not a whole number throws NumberFormatException.
		return Integer.parseInt(setting(R.string.setting_nelo_ndk_server_port));
	}
}
