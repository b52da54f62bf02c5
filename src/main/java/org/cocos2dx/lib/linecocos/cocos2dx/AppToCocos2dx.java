package org.cocos2dx.lib.linecocos.cocos2dx;

public class AppToCocos2dx {
	
	/**
	 * Response channel codes passed to native code; the bridge uses 0 and 1 to route replies by
	 * caller type.
	 */
	public static final int LC_NATIVE_RESPONSE = 0, LC_API_RESPONSE = 1, LC_APP_TO_COCOS_PUSH = 2, LC_APP_TO_COCOS_WEB_CONNECT = 3;
	
	/**
	 * Public entry that forwards a keyed reply to native code over the channel named by
	 * responseType.
	 */
	public static void nativeResponse(String key, String value, int responseType) {
		nativeToAppResponse(key, value, responseType);
	}
	
	/**
	 * 닐로 초기화 함수
	 */
	public static native void nativeNeloInit(String projectVersion, String projectName, String serverURL, int logLevel);
	
	/**
	 * 닐로 객체 삭제 함수
	 */
	public static native void nativeNeloDestroy();
	
	/**
	 * 닐로 유저 아이디를 설정하는 함수
	 * @param userId 유저 아이디
	 */
	public static native void nativeNeloSetUserId(String userId);
	
	private static native void nativeToAppResponse(String key, String value, int responseType);
}
