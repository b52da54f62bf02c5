/*
 * Builds URL-encoded query strings from string maps, either appended to a URL or on their own.
 * Both builders join entries in the map's iteration order, write keys as given and encode each
 * value as UTF-8.
 */
package com.linecorp.game.authadapter.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	public static final String TAG = HttpUtils.class.getName();
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	public static String makeRequestURLString(String url, Map<String, String> requestParams) {
		Log.d(TAG, "is called.");
		if(url == null) {
			Log.d(TAG, "url is null.");
			return null;
		}
		if(requestParams == null) {
			Log.d(TAG, "paramMap is null.");
			return url;
		}
		
		StringBuffer sbRequest = new StringBuffer();
		sbRequest.append(url);
		
		boolean firstParam = true;
		for(Map.Entry<String, String> entry : requestParams.entrySet()) {
			if(firstParam) {
				sbRequest.append(url.contains("?") ? "&" : "?");
				firstParam = false;
			} else {
				sbRequest.append('&');
			}
			
			sbRequest.append(entry.getKey());
			sbRequest.append('=');
			
			if(entry.getValue() == null) {
				// A null value is written as empty text, so the pair becomes "key=".
				sbRequest.append(getUrlEncodedString(""));
			} else {
				sbRequest.append(getUrlEncodedString(entry.getValue()));
			}
			
		}
		
		Log.d(TAG, "is finished.");
		
		return sbRequest.toString();
	}
	
	/**
	 * Returns "" for both a null map and an empty one, and never adds a leading "?".
	 */
	public static String makeParamString(Map<String, String> params) {
		Log.d(TAG, "is called.");
		StringBuffer sb = new StringBuffer();
		if(params != null) {
			boolean firstParam = true;
			for(Map.Entry<String, String> entry : params.entrySet()) {
				if(firstParam) {
					firstParam = false;
				} else {
					sb.append('&');
				}
				
				sb.append(entry.getKey());
				sb.append('=');
				if(entry.getValue() == null) {
					sb.append(getUrlEncodedString(""));
				} else {
					sb.append(getUrlEncodedString(entry.getValue()));
				}
			}
		} else {
			Log.e(TAG, "paramMap is null.");
			return "";
		}
		
		Log.d(TAG, "is finished.");
		return sb.toString();
	}
	
	public static String getUrlEncodedString(String str) {
		Log.d(TAG, "is called. str:" + str);
		String encodedStr = str;
		try {
			// If the charset is rejected, the unencoded input is returned unchanged.
			encodedStr = URLEncoder.encode(str, DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString(), e);
		}
		return encodedStr;
	}
}
