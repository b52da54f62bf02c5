package com.linecorp.game.authadapter.android.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The auth library's version and the paths of the game server's APIs, by the names the library uses.
 */
public final class AuthAdapterConstants {

	/**
	 * Returned by getVersion; there is no setter, so it changes only with the source.
	 */
	private static final String VERSION = "1.0.0";

	/**
	 * Paths under the server's address. The present paths start with "/Present"; getPresentMeta is
	 * 22 characters (a content id follows it) and getPendingCount is longer.
	 */
	public static final Map<String, String> apiPath;

	static {
		Map<String, String> paths = new HashMap<String, String>();
		paths.put("verify", "/auth/v1/verify");
		paths.put("merge", "/auth/v1/merge");
		paths.put("getScore", "/ranking/v1/score");
		paths.put("getScores", "/ranking/v1/scores");
		paths.put("getPrevScores", "/ranking/v1/prevScores");
		paths.put("getRankingMeta", "/ranking/v1/meta");
		paths.put("getProfile", "/graph/v1/profile");
		paths.put("getFriends", "/graph/v1/friends");
		paths.put("getChannelFriends", "/graph/v1/channelFriends");
		// The trailing slash lets the content id follow directly, e.g. "/Present/v1/meta/data/" +
		// "c1".
		paths.put("getPresentMeta", "/Present/v1/meta/data/");
		paths.put("getPendingCount", "/Present/v1/pendingCount");
		// Read-only view: put or remove on apiPath throws UnsupportedOperationException, and paths
		// is referenced nowhere else.
		apiPath = Collections.unmodifiableMap(paths);
	}

	private AuthAdapterConstants() {
	}

	public static String getVersion() {
		return VERSION;
	}
}
