/*
 * Builds one of two guest-login HTTP POST requests and sends it on its own thread, then reports
 * the reply to a Handler. The constructor copies the server address, timeout, app id, UUID,
 * authorization flag and request type. prepareToSendAuthRequest must be called next to fill strURL
 * and the JSON body in httpReqParams. Only then should start() run, so run() posts that body. For
 * request type 4097 or 4098, run() sends a Message whose what is that type, arg1 the HTTP response
 * code and obj the response body.
 */
package com.linecorp.game.guestlogin.android.service;

import android.os.Handler;
import android.os.Message;

import com.linecorp.game.guestlogin.android.constant.ConstantInfo;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthInfo;
import com.linecorp.game.authadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.authadapter.android.http.domain.HttpResData;
import com.linecorp.game.guestlogin.android.http.HttpManagerImpl;
import com.linecorp.game.authadapter.android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginAuthService extends Thread implements Runnable {
	private static final String TAG = GuestLoginAuthService.class.getName();
	private static final String PROTOCOL_NAME = "https://";

	private Handler mHandler = null;

	private boolean isAlreadyAuthorized = false;
	private boolean isRunning = false;

	private int sendRequestType = 0;

	private String strAppId = "";
	private String strUUID= "";
	private String strURL = "";
	private String strServerAddress = "";

	private int connTimeout = 0;
	private HttpReqParams httpReqParams = null;
	private HttpResData httpResData = null;
	private HttpManagerImpl httpManager = null;

	public GuestLoginAuthService(GuestLoginAuthInfo authInfo, Handler handler, String serverUrl, int connectionTimeout){
		Log.d(TAG, "constructor is called. authInfo:" + authInfo + ", handler:" + handler + ", serverUrl:" + serverUrl + ", connectionTimeout:" + connectionTimeout);

		mHandler = handler;

		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(serverUrl);
		if(!serverUrl.startsWith(PROTOCOL_NAME)){
			sbUrl.insert(0, PROTOCOL_NAME);
		}
		this.strServerAddress = sbUrl.toString();
		this.connTimeout = connectionTimeout;

		// authInfo must be non-null, because it is dereferenced here.
		this.isAlreadyAuthorized = authInfo.isAlreadyAuthorized();
		this.sendRequestType = authInfo.getRequestType();
		this.strAppId = authInfo.getStrAppID();
		this.strUUID = authInfo.getStrUUID();

		this.httpManager = new HttpManagerImpl();
		this.httpReqParams = new HttpReqParams();
		this.httpResData = new HttpResData();

		Log.d(TAG, "constructor is finished.");
	}

	public void prepareToSendAuthRequest(GuestLoginAuthInfo guestLoginAuthInfo){
		Log.d(TAG, "is called. guestLoginAuthInfo:" + guestLoginAuthInfo);
		if (guestLoginAuthInfo != null) {
			JSONObject jObject = new JSONObject();
			// The refresh-token body is built only for an authorized info with type 4098, and the
			// add-user body only for an unauthorized info with type 4097. Any other combination
			// leaves strURL empty and the entity unset.
			if (this.isAlreadyAuthorized && this.sendRequestType == 4098) {
				strURL = strServerAddress + "/" + ConstantInfo.apiPath.get("refreshToken") + strAppId + "/" + strUUID;
				Log.i(TAG, "strURL :" + strURL);

				try {
					String refreshToken = guestLoginAuthInfo.getStrRefreshToken();
					long salt = new SecureRandom().nextLong();
					jObject.put("refreshToken", refreshToken);
					jObject.put("salt", salt);
					// The hash input joins the app id, UUID, refresh token, the salt's decimal
					// text and UUID characters 13 to 19. strUUID must have at least 20 characters,
					// or substring throws StringIndexOutOfBoundsException, which is not caught
					// here.
					jObject.put("hash", getHashString(strAppId + strUUID + refreshToken + salt +  strUUID.substring(13, 20)));
					Log.i(TAG, "body prepared");
					this.httpReqParams.setEntity(jObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "JSONException occurred", e);					
				}

				return;
			}else if(!this.isAlreadyAuthorized && this.sendRequestType == 4097){
				strURL = strServerAddress+"/" + ConstantInfo.apiPath.get("addUser") + strAppId + "/" + strUUID;
				Log.i(TAG, "strURL :" + strURL);

				try {
					// The cast keeps only the low 32 bits of the random long, so the salt may be
					// negative. Its decimal text, such as "-42", goes into both the JSON and the
					// hash input.
					int salt = (int)new SecureRandom().nextLong();
					jObject.put("salt", salt);
					jObject.put("hash", getHashString(strAppId + strUUID + salt + strUUID.substring(13, 20)));
					Log.i(TAG, "body : " + jObject.toString());
					this.httpReqParams.setEntity(jObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "JSONException occurred", e);					
				}
			}
		}else{
			Log.e(TAG, "guestLoginAuthInfo is null");
		}
	}

	/**
	 * Returns SHA-256 of the UTF-8 bytes as lowercase hex, two characters per byte (64 in all).
	 * Masking with 0xFF stops sign extension, so byte -1 gives "ff". A single digit is padded, so
	 * byte 10 gives "0a". Any exception yields an empty string.
	 */
	private String getHashString(String base) {
		Log.d(TAG, "is called.");

		String hashString = "";
		try{
			MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(base.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < hash.length; i++) {
	               String hex = Integer.toHexString(hash[i] & 0xFF);
	               if (hex.length() == 1) {
	                   hexString.append('0');
	               }
	               hexString.append(hex);
	           }
			hashString = hexString.toString();
		}catch(Exception ex){
			Log.e(TAG, ex.toString(), ex);
		}

		Log.d(TAG, "hashString:" + hashString);
		Log.d(TAG, "is finished.");
		return hashString;
	}

	@Override
	public void run() {
		super.run();
		Log.d(TAG, "run start. isRunning :" + this.isRunning);

		// While a previous run() is still sending, a second call returns without sending. The flag
		// is cleared after the switch.
		if(!this.isRunning){
			this.setRunning(true);

			// Any other request type sends nothing and posts no message.
			switch (this.sendRequestType) {
			case 4097:
				Log.d(TAG, "run ADD_USER :" + this.strURL);

				// This blocks on the POST. The Message below is handled on the Handler's own
				// thread, not this one.
				httpResData = httpManager.httpCallWithPOST(strURL, true, connTimeout, httpReqParams);
				Log.d(TAG, "run ADD_USER receive:" + httpResData.getResCode() + ", resTime:" + httpResData.getResTime());

				Message msg = mHandler.obtainMessage();
				msg.what = 4097;
				msg.arg1 = httpResData.getResCode();
				msg.arg2 = 0;
				msg.obj = httpResData.getResBody();

				mHandler.sendMessage(msg);
				break;

			case 4098:
				Log.d(TAG, "run REFRESH_TOKEN :" + this.strURL);

				httpResData = httpManager.httpCallWithPOST(strURL, true, connTimeout, httpReqParams);
				Log.d(TAG, "run REFRESH_TOKEN :" + httpResData.getResCode() + ", resTime:" + httpResData.getResTime());

				Message msg1 = mHandler.obtainMessage();
				msg1.what = 4098;
				msg1.arg1 = httpResData.getResCode();
				msg1.arg2 = 0;
				msg1.obj = httpResData.getResBody();

				mHandler.sendMessage(msg1);
				break;
			}

			this.setRunning(false);
		}
		Log.d(TAG, "run end.  isRunning :" + this.isRunning);
	}
	
	public boolean isRunning(){
		return this.isRunning;
	}

	public void setRunning(boolean isRunning){
		this.isRunning = isRunning;
	}
}
