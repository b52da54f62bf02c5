package com.linecorp.game.authadapter.android.http.domain;

import java.util.List;
import java.util.Map;

/**
 * One response: status, headers, body and when it came (the auth and guest-login libraries both use it).
 */
public class HttpResData {

	/**
	 * Fields start at 0 and null; this holder only carries values and reads nothing itself.
	 */
	private int resCode;
	private Map<String, List<String>> resHeaders;
	private String resBody;
	private long resTime;

	public int getResCode() {
		return resCode;
	}

	public void setResCode(int resCode) {
		this.resCode = resCode;
	}

	/**
	 * Held as given, not copied; the header map keeps whatever key order and case the caller
	 * built.
	 */
	public Map<String, List<String>> getResHeaders() {
		return resHeaders;
	}

	public void setResHeaders(Map<String, List<String>> resHeaders) {
		this.resHeaders = resHeaders;
	}

	public String getResBody() {
		return resBody;
	}

	public void setResBody(String resBody) {
		this.resBody = resBody;
	}

	public long getResTime() {
		return resTime;
	}

	public void setResTime(long resTime) {
		this.resTime = resTime;
	}
}
