package com.linecorp.game.guestlogin.android.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Paths of the guest-auth server's APIs; the app id and the UUID follow each.
 */
public final class ConstantInfo {

	public static final Map<String, String> apiPath;

	static {
		Map<String, String> paths = new HashMap<String, String>();
		// No leading slash, unlike the auth adapter's paths; the trailing one lets the app id
		// follow directly.
		paths.put("addUser", "guest/v1/addUser/");
		paths.put("refreshToken", "guest/v1/refreshToken/");
		apiPath = Collections.unmodifiableMap(paths);
	}

	private ConstantInfo() {
	}
}
