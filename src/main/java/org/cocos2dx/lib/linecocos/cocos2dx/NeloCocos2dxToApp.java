/*
 * Forwards a log request from the script side to the NeloLog logger and answers through
 * AppToCocos2dx.nativeResponse under the caller's key. API_NELO_SEND parses the JSON parameter and
 * reads level, code and message as required keys, with location and log source as optional ones.
 * It then picks the NeloLog method from the level. A success reply is sent with LC_API_RESPONSE,
 * and every error reply uses LC_NATIVE_RESPONSE.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.Locale;

import jp.quatenex.common.android.notice.commons.StringUtils;

public class NeloCocos2dxToApp {
	private static final String API_NELO_PARAM_ERROR_LEVEL = "API_NELO_PARAM_ERROR_LEVEL";
	private static final String API_NELO_PARAM_ERROR_CODE = "API_NELO_PARAM_ERROR_CODE";
	private static final String API_NELO_PARAM_ERROR_MESSAGE = "API_NELO_PARAM_ERROR_MESSAGE";
	private static final String API_NELO_PARAM_ERROR_LOCATION = "API_NELO_PARAM_ERROR_LOCATION";
	private static final String API_NELO_PARAM_ERROR_LOGSOURCE = "API_NELO_PARAM_ERROR_LOGSOURCE";

	public static void API_NELO_SEND(String key, String param) {
		JsonObject paramObj = (JsonObject) new JsonParser().parse(param);

		try {
			// 필수
			String errLevel = paramObj.get(API_NELO_PARAM_ERROR_LEVEL).getAsString().toUpperCase(Locale.US);
			String errCode = paramObj.get(API_NELO_PARAM_ERROR_CODE).getAsString();
			String message = paramObj.get(API_NELO_PARAM_ERROR_MESSAGE).getAsString();

			// 선택
			String errLoc = "";
			// A blank location falls back to the empty string instead of being passed on.
			if(paramObj.has(API_NELO_PARAM_ERROR_LOCATION)) {
				String tmpErrLoc = paramObj.get(API_NELO_PARAM_ERROR_LOCATION).getAsString();
				if(!StringUtils.isBlank(tmpErrLoc)){
					errLoc = tmpErrLoc;
				}
			}

			String errSource = "nelo2-android";
			if(paramObj.has(API_NELO_PARAM_ERROR_LOGSOURCE)) {
				errSource = paramObj.get(API_NELO_PARAM_ERROR_LOGSOURCE).getAsString();
			}
			// The source is set on NeloLog before the level is checked, so it stays changed even
			// when this call then replies with an error.
			NeloLog.setLogSource(errSource);

			if (StringUtils.isBlank(errLevel)) {
				String result = NativeJsonResponseGenerator.getErrJsonString(API_NELO_PARAM_ERROR_LEVEL + " is not found");
				AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_NATIVE_RESPONSE);
				return;
			}

			// Matching is exact after upper-casing, so "warn" maps to warn, while "WARNING" falls
			// to the unknown-level reply.
			if (errLevel.equals("ERROR")) {
				NeloLog.error(errCode, message, errLoc);
			} else if (errLevel.equals("INFO")) {
				NeloLog.info(errCode, message, errLoc);
			} else if (errLevel.equals("FATAL")) {
				NeloLog.fatal(errCode, message, errLoc);
			} else if (errLevel.equals("DEBUG")) {
				NeloLog.debug(errCode, message, errLoc);
			} else if (errLevel.equals("WARN")) {
				NeloLog.warn(errCode, message, errLoc);
			} else {
				String result = NativeJsonResponseGenerator.getErrJsonString("Unknown error level : " + errLevel);
				AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_NATIVE_RESPONSE);
				return;
			}

			String result = NativeJsonResponseGenerator.getSuccessJsonString();
			AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_API_RESPONSE);
		} catch (Exception e) {
			e.printStackTrace();
			String result = NativeJsonResponseGenerator.getErrJsonString("json get exception : " + e.getMessage());
			AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}
}
