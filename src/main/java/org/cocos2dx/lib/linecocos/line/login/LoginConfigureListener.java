package org.cocos2dx.lib.linecocos.line.login;

/**
 * Receives LoginConfigure's results. resultCode: 0 done, -1 failed, -2 canceled. type: 0 guest,
 * 1 sign-in SDK (2, Facebook, comes from the bridge itself). A login has token info (the encrypted MID
 * and access token); a logout has none.
 */
public interface LoginConfigureListener {

	/**
	 * tokenInfo is to be read only when hasTokenInfo is true, since a logout carries none.
	 */
	void onLoginAsyncComplete(int resultCode, String resultMessage, int type, boolean hasTokenInfo, String tokenInfo);
}
