/*
 * Runs a single guest-login client on Android. createInstance builds it with an app id, server URL
 * and timeout, then loads the encrypted guest credentials from shared preferences and decides
 * whether the guest needs adding, a token refresh, or nothing. Callers must set a listener before
 * executeGuestLoginAuth, which either reports the stored credentials at once or starts a
 * GuestLoginAuthService holding the shared auth-info object and a static Handler. The Handler
 * takes the service's result, updates the auth info, writes it back encrypted, tells the listener
 * and clears the service reference. All state lives in static fields shared by the instance and
 * the Handler.
 */
package com.linecorp.game.guestlogin.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.game.guestlogin.android.service.GuestLoginAuthService;
import com.linecorp.game.authadapter.android.util.AES128;
import com.linecorp.game.authadapter.android.util.Log;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class GuestLoginCore {

	private static final String LOG_TAG = GuestLoginCore.class.getName();

	/**
	 * Hours before expiry at which a refresh is requested; checkExpiresDateToSendRefreshToken
	 * turns 2 into 2*60*60*1000 = 7,200,000 ms.
	 */
	private static final int REFRESH_TIME_THRESHOLD = 2;

	private static final int SDK_MAJOR_VERSION = 1;

	private static final int SDK_MINOR_VERSION = 1;

	private static final int SDK_PATCH_VERSION = 4;

	private static final int SDK_BUILD_VERSION = 0;

	/**
	 * Name of the preferences file holding the encrypted UUID, MID and tokens plus the expiry as
	 * epoch milliseconds.
	 */
	private static final String PREF_CURRENT_USER = "currentGuestUser";

	/**
	 * Monitor for creating and reading sInstance; only its identity matters.
	 */
	private static final Object sInstanceLock = new Object[0];

	private static GuestLoginCore sInstance;

	/**
	 * These fields are static so the static mHandler can reach them; each construction overwrites
	 * them, and they persist between calls.
	 */
	private static Context mMainAppContext;

	private static String mMainAppPackageName;

	private static Resources mMainAppResources;

	private static GuestLoginAuthInfo mGuestLoginAuthInfoInstance;

	private static GuestLoginAuthService mGuestLoginAuthServiceInstance;

	private static GuestLoginAuthListener mGuestLoginAuthListenerInstance;

	private static SharedPreferences mPrefs;

	private final String strAppId;

	private final String strServerUrl;

	private final int iConnectionTimeout;

	public static GuestLoginCore getInstance() {
		Log.d(LOG_TAG, "is called.");
		synchronized (sInstanceLock) {
			return sInstance;
		}
	}

	public static boolean isInitialized() {
		Log.d(LOG_TAG, "is called.");
		// Reads sInstance without taking sInstanceLock, unlike getInstance.
		return sInstance != null;
	}

	/** Guest Core SDK 인스턴스 생성 */
	public static boolean createInstance(Context context, String appId, String serverUrl, int connectionTimeout,
			String debugLevel) {
		// The logging level is applied before the lock and even when an instance already exists,
		// so a later call can still change it.
		setDebugLevel(debugLevel);

		Log.d(LOG_TAG, "is called. context:" + context + ", appId:" + appId +", serverUrl:" + serverUrl + ", connectionTimeout:" + connectionTimeout);
		synchronized (sInstanceLock) {
			// Returns true only when this call built the instance; a null appId or serverUrl, or
			// an existing instance, gives false, and an existing instance keeps its first appId,
			// URL and timeout.
			if (sInstance == null) {
				if (appId == null) {
					Log.e(LOG_TAG, "appId is null.");
				} else if (serverUrl == null) {
					Log.e(LOG_TAG, "serverUrl is null.");
				} else {
					sInstance = new GuestLoginCore(context, appId, serverUrl, connectionTimeout);

					Log.d(LOG_TAG, "GuestLoginAuthInfo : " + sInstance.getGuestLoginAuthInfoInstance().getGuestLoginAuthInfo());
					Log.d(LOG_TAG, "is finished. sInstance : " + sInstance);
					if (sInstance == null) {
						return false;
					} else {
						return true;
					}
				}
			} else {
				Log.d(LOG_TAG, "sInstance is not null. Reuses the previous instance.");
			}
			return false;
		}
	}

	/**
	 * Order matters: the auth-info object must be installed before checkSavedGuestLoginAuthInfo,
	 * which fills it from preferences and sets the request type.
	 */
	private GuestLoginCore(Context mainContext, String appId, String authServerUrl, int connectionTimeout) {
		Log.d(LOG_TAG, "constructor is called." + " context:" + mainContext + ", appId:" + appId +", authServerUrl:" + authServerUrl + ", connectionTimeout:" + connectionTimeout);
		Log.i(LOG_TAG, "version:" + getVersion());

		this.strAppId = appId;
		this.strServerUrl = authServerUrl;
		this.iConnectionTimeout = connectionTimeout;

		mMainAppContext = mainContext;
		mMainAppPackageName = mainContext.getPackageName();
		mMainAppResources = mainContext.getResources();
		// Mode 0 is Context.MODE_PRIVATE.
		mPrefs = mainContext.getSharedPreferences(PREF_CURRENT_USER, 0);

		Log.i(LOG_TAG, "Context:" + mMainAppContext);
		Log.i(LOG_TAG, "PackageName:" + mMainAppPackageName);
		Log.d(LOG_TAG, "Resources:" + mMainAppResources);

		GuestLoginAuthInfo createGuestLoginAuthInfo = new GuestLoginAuthInfo();
		setGuestLoginAuthInfoInstance(createGuestLoginAuthInfo);

		// Service and listener are cleared, so a new core starts with no request in flight and
		// needs setGuestLoginAuthListenerInstance before executeGuestLoginAuth will run.
		mGuestLoginAuthServiceInstance = null;
		mGuestLoginAuthListenerInstance = null;

		checkSavedGuestLoginAuthInfo();

		Log.d(LOG_TAG, "constructor is finished.");
	}

    /** SET LOGGING LEVEL */
	private static void setDebugLevel(String debugLevel) {
		android.util.Log.i(LOG_TAG, "Set Debug Level: " + debugLevel);
		// Matching ignores case; any other value, including null, leaves the logging level as it
		// was, and "NONE" only logs a line.
		if ("HIGH".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(Log.DEBUG);
		} else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(Log.INFO);
		} else if ("LOW".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(Log.ERROR);
		} else if ("NONE".equalsIgnoreCase(debugLevel)) {
			android.util.Log.i(LOG_TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
		}
	}

	/** 이전에 저장된 정보를 확인한다. */
	private boolean checkSavedGuestLoginAuthInfo() {
		Log.d(LOG_TAG, "is called.");
		boolean iResult = true;

		if (mGuestLoginAuthInfoInstance == null) {
			Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");
			iResult = false;
		} else {
			// The app id is copied in on every load, so each request carries the id this core was
			// built with.
			mGuestLoginAuthInfoInstance.setStrAppID(strAppId);

			try {
				// The empty default marks a missing key; an empty value skips decryption and
				// leaves the field empty.
				String encUUID = mPrefs.getString("UUID", "");
				String encMID = mPrefs.getString("MID", "");
				String encAccessToken = mPrefs.getString("accessToken", "");
				String encRefreshToken = mPrefs.getString("refreshToken", "");

				Log.d(LOG_TAG, "STORED encUUID:" + encUUID);
				Log.d(LOG_TAG, "STORED encMID:" + encMID);
				Log.d(LOG_TAG, "STORED encAccessToken:" + encAccessToken);
				Log.d(LOG_TAG, "STORED encRefreshToken:" + encRefreshToken);

				mGuestLoginAuthInfoInstance.setStrUUID(encUUID.length()>0 ? AES128.decrypt("UUID", encUUID) : "");
				mGuestLoginAuthInfoInstance.setStrMID(encMID.length()>0 ? AES128.decrypt("MID", encMID) : "");
				mGuestLoginAuthInfoInstance.setStrAccessToken(encAccessToken.length()>0 ? AES128.decrypt("accessToken", encAccessToken) : "");
				mGuestLoginAuthInfoInstance.setStrRefreshToken(encRefreshToken.length()>0 ? AES128.decrypt("refreshToken", encRefreshToken) : "");
			} catch (Exception e) {
				Log.e(LOG_TAG, "Could not get any stored data. e:" + e.toString());
				return false;
			}

			// A missing expiry reads as 0, the epoch, so a stored UUID and MID without an expiry
			// always count as due for refresh.
			Long storedExpiresDate = mPrefs.getLong("expiresDate", 0L);
			Log.d(LOG_TAG, "STORED expiresDate:" + storedExpiresDate);

			Date storedDate = new Date(storedExpiresDate);
			mGuestLoginAuthInfoInstance.setExpiresDate(storedDate);

			// Both UUID and MID must be present; a stored UUID without a MID, as after an add-user
			// that never succeeded, is replaced by a fresh one.
			if (mGuestLoginAuthInfoInstance.getStrUUID().length() > 0 && mGuestLoginAuthInfoInstance.getStrMID().length() > 0) {
				mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);
		
				// request types: 4097 = add user, 4098 = refresh token, 0 = none
				if (checkExpiresDateToSendRefreshToken()) {
					mGuestLoginAuthInfoInstance.setRequestType(4098);
				} else {
					mGuestLoginAuthInfoInstance.setRequestType(0);
					Log.d(LOG_TAG, "Don't need to refresh token. Use the previous stored information.");
				}
			} else {
				// Removing the dashes leaves 32 hex characters. The new UUID lives only in memory
				// until the add-user handler saves it after the server accepts it.
				String strUUID = UUID.randomUUID().toString().replaceAll("-", "");
				mGuestLoginAuthInfoInstance.setStrUUID(strUUID);
				mGuestLoginAuthInfoInstance.setAlreadyAuthorized(false);
				mGuestLoginAuthInfoInstance.setRequestType(4097);
			}

			Log.d(LOG_TAG, " isAlreadyAuthorized:" + mGuestLoginAuthInfoInstance.isAlreadyAuthorized() + ", requestType:" + mGuestLoginAuthInfoInstance.getRequestType());
			Log.d(LOG_TAG, " is finished.");
			iResult = true;
		}
		return iResult;
	}

	/** 만료일 2시간전에 재발급을 요청한다 */
	private boolean checkExpiresDateToSendRefreshToken() {
		Log.d(LOG_TAG, "is called.");

		Boolean retBoolean = false;

		Date dateNow = new Date(System.currentTimeMillis());
		Date dateExpiresDate = mGuestLoginAuthInfoInstance.getExpiresDate();

		Log.d(LOG_TAG, "Current date:" + dateNow.toString() + ", expires date:" + dateExpiresDate.toString());

		Long ldiff = dateExpiresDate.getTime() - dateNow.getTime();
		if (ldiff <= (REFRESH_TIME_THRESHOLD * 60 * 60 * 1000)) {
			Log.d(LOG_TAG, "Need to refresh!!! now:" + dateNow.getTime() + ", expires:"
					+ dateExpiresDate.getTime() + ", ldiff:" + ldiff);
			retBoolean = true;
		}

		Log.d(LOG_TAG, "is returned: " + retBoolean);
		Log.d(LOG_TAG, "is finished.");

		return retBoolean;
	}

	/**
	 * Needs the listener set first, else returns false and does nothing. Otherwise returns true
	 * whether it answered at once, started a request or found one running; results of a started
	 * request arrive later through mHandler.
	 */
	public boolean executeGuestLoginAuth() {
		Log.d(LOG_TAG, "is called.");
		boolean iResult = false;

		if (mMainAppContext == null || mGuestLoginAuthListenerInstance == null) {
			Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null.");
		} else {
			// Stored data is reloaded on every call that finds no request running, so the request type
			// reflects the current time and the latest saved tokens, not the state at construction.
			// While a request runs, the UUID it sent stays for its response to save.
			if (mGuestLoginAuthServiceInstance == null) {
				checkSavedGuestLoginAuthInfo();
			}

			// Authorized with request type 0 sends the stored credentials to the listener
			// synchronously with status 0 and makes no network call.
			if (mGuestLoginAuthInfoInstance.isAlreadyAuthorized() && mGuestLoginAuthInfoInstance.getRequestType() != 4098) {
				Log.d(LOG_TAG, "checkAuthInfo." + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());

				mGuestLoginAuthListenerInstance.onAuthAsyncComplete(0, "You already authorized by GuestAuth server", getAuthInfo());
			} else {
				if (mGuestLoginAuthServiceInstance == null) {
					Log.d(LOG_TAG, "GuestLoginAuthServiceInstance is null. Create a new instance with handler. handler:" + mHandler);
					// The service shares mGuestLoginAuthInfoInstance, so its request carries the
					// UUID and tokens loaded above, and it reports back through mHandler.
					mGuestLoginAuthServiceInstance = new GuestLoginAuthService(mGuestLoginAuthInfoInstance, mHandler, strServerUrl, iConnectionTimeout);
					mGuestLoginAuthServiceInstance.prepareToSendAuthRequest(mGuestLoginAuthInfoInstance);
					Log.d(LOG_TAG, "isRunning:" + mGuestLoginAuthServiceInstance.isRunning());
					Log.d(LOG_TAG, "checkAuthInfo:" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
					mGuestLoginAuthServiceInstance.start();
				} else if (mGuestLoginAuthServiceInstance != null && mGuestLoginAuthServiceInstance.isRunning()) {
					Log.d(LOG_TAG, "isRunning:" + mGuestLoginAuthServiceInstance.isRunning() + ". Do Nothing!");
				}
			}

			Log.d(LOG_TAG, "is finished");
			iResult = true;
		}

		return iResult;
	}

	/**
	 * Created at class load with no Looper argument, so it runs on the looper of the thread that
	 * first initialized this class. msg.what echoes the request type, arg1 is the HTTP status, and
	 * obj is read as a String: the body on 200, an error message otherwise.
	 */
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(LOG_TAG, "Received MSG." + msg.what + ", " + msg.arg1 + ", " + msg.arg2);

			if (mGuestLoginAuthInfoInstance == null) {
				Log.e(LOG_TAG, "GuestLoginAuthInfo is null!!!");
			} else {
				switch (msg.what) {
					// add user response
					case 4097: {
						// Only HTTP 200 is parsed; a statusCode of 0 in the body means success,
						// and any other code goes to the listener with null auth.
						if (msg.arg1 == 200) {
							try {
								JSONObject result = new JSONObject((String) msg.obj);

								if (result.getInt("statusCode") == 0) {
									mGuestLoginAuthInfoInstance.setStrMID(result.getString("MID"));
									mGuestLoginAuthInfoInstance.setStrAccessToken(result.getString("accessToken"));
									mGuestLoginAuthInfoInstance.setStrRefreshToken(result.getString("refreshToken"));
									// expireTime is seconds from now: 3600 gives now + 3,600,000
									// ms. The 1000L keeps the product in long arithmetic.
									mGuestLoginAuthInfoInstance.setExpiresDate(new Date(System.currentTimeMillis() + result.getInt("expireTime") * 1000L));
									mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

									SharedPreferences.Editor editor = mPrefs.edit();
									// Every value is encrypted before any put, so an encryption
									// failure leaves storage unchanged while memory already holds
									// the new values; the listener is still told of success, and
									// the next executeGuestLoginAuth reloads the older stored
									// data.
									try {
										String encUUID = AES128.encrypt("UUID", mGuestLoginAuthInfoInstance.getStrUUID());
										String encMID = AES128.encrypt("MID", mGuestLoginAuthInfoInstance.getStrMID());
										String encAccessToken = AES128.encrypt("accessToken", mGuestLoginAuthInfoInstance.getStrAccessToken());
										String encRefreshToken = AES128.encrypt("refreshToken", mGuestLoginAuthInfoInstance.getStrRefreshToken());

										Log.d(LOG_TAG, encUUID + ", " + encMID + ", " + encAccessToken + ", "
														+ encRefreshToken);
										editor.putString("UUID", encUUID);
										editor.putString("MID", encMID);
										editor.putString("accessToken", encAccessToken);
										editor.putString("refreshToken", encRefreshToken);
										editor.putLong("expiresDate", mGuestLoginAuthInfoInstance.getExpiresDate().getTime());
									} catch (Exception e) {
										Log.e(LOG_TAG, "Could not save user info. e:" + e.toString());
									}
									editor.commit();

									if (mGuestLoginAuthListenerInstance != null) {
										Log.i(LOG_TAG, "ADD_USER is sucessed.");
										// The GuestAuth snapshot is built from the auth-info
										// object just updated.
										mGuestLoginAuthListenerInstance.onAuthAsyncComplete(result.getInt("statusCode"), result.getString("statusMessage"), GuestLoginCore.getInstance().getAuthInfo());
									} else {
										Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
									}
								} else {
									if (mGuestLoginAuthListenerInstance != null) {
										Log.i(LOG_TAG, "ADD_USER is failed.");
										mGuestLoginAuthListenerInstance.onAuthAsyncComplete(result.getInt("statusCode"), result.getString("statusMessage"), null);
									} else {
										Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();

								if (mGuestLoginAuthListenerInstance != null) {
									Log.e(LOG_TAG, "server returns valid data, but it fails on JSON parsing.");
									// On a parse failure the HTTP status, 200, is passed as the
									// code since no statusCode could be read.
									mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, "server returns valid data, but it fails on JSON parsing. e : " + e.toString(), null);
								} else {
									Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
								}
							}
						} else {
							if (mGuestLoginAuthListenerInstance != null) {
								String strStatusMessage = (String) msg.obj;
								Log.e(LOG_TAG, "server returns HTTP error. message: " + strStatusMessage);
								mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, strStatusMessage, null);
							} else {
								Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
							}
						}

						Log.d(LOG_TAG, "ADD_USER message receive end. isForceStop:" + mGuestLoginAuthServiceInstance.isRunning());
						Log.d(LOG_TAG, "ADD_USER CHEK!!!" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());

						// Clearing the reference marks the request finished, so the next
						// executeGuestLoginAuth reloads preferences and may start a new service.
						// Message types other than the two handled leave it set.
						mGuestLoginAuthServiceInstance = null;
						break;
					}

					// refresh token response
					case 4098: {
						// Same flow as add user, except the MID and UUID are kept and only tokens
						// and expiry are updated and saved.
						if (msg.arg1 == 200) {
							try {
								JSONObject result = new JSONObject((String) msg.obj);

								if (result.getInt("statusCode") == 0) {
									mGuestLoginAuthInfoInstance.setStrAccessToken(result.getString("accessToken"));
									mGuestLoginAuthInfoInstance.setStrRefreshToken(result.getString("refreshToken"));
									mGuestLoginAuthInfoInstance.setExpiresDate(new Date(System.currentTimeMillis() + result.getInt("expireTime") * 1000L));
									mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

									SharedPreferences.Editor editor = mPrefs.edit();
									try {
										String encAccessToken = AES128.encrypt("accessToken", mGuestLoginAuthInfoInstance.getStrAccessToken());
										String encRefreshToken = AES128.encrypt("refreshToken", mGuestLoginAuthInfoInstance.getStrRefreshToken());

										Log.d(LOG_TAG, encAccessToken + ", " + encRefreshToken);
										editor.putString("accessToken", encAccessToken);
										editor.putString("refreshToken", encRefreshToken);
										editor.putLong("expiresDate", mGuestLoginAuthInfoInstance.getExpiresDate().getTime());
									} catch (Exception e) {
										Log.e(LOG_TAG, "Could not save user info. e:" + e.toString());
									}
									editor.commit();

									if (mGuestLoginAuthListenerInstance != null) {
										Log.i(LOG_TAG, "REFRESH_TOKEN is sucessed.");
										mGuestLoginAuthListenerInstance.onAuthAsyncComplete(result.getInt("statusCode"), result.getString("statusMessage"), GuestLoginCore.getInstance().getAuthInfo());
									} else {
										Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
									}
								} else {
									if (mGuestLoginAuthListenerInstance != null) {
										Log.i(LOG_TAG, "REFRESH_TOKEN is failed.");
										mGuestLoginAuthListenerInstance.onAuthAsyncComplete(result.getInt("statusCode"), result.getString("statusMessage"), null);
									} else {
										Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (mGuestLoginAuthListenerInstance != null) {
									Log.e(LOG_TAG, "server returns valid data, but it fails on JSON parsing.");
									mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, "server returns valid data, but it fails on JSON parsing. e : " + e.toString(), null);
								} else {
									Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
								}
							}
						} else {
							if (mGuestLoginAuthListenerInstance != null) {
								String strStatusMessage = (String) msg.obj;
								Log.e(LOG_TAG, "server returns HTTP error. message: " + strStatusMessage);
								mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, strStatusMessage, null);
							} else {
								Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
							}
						}

						Log.d(LOG_TAG, "REFRESH_TOKEN message receive end. isForceStop:" + mGuestLoginAuthServiceInstance.isRunning());
						Log.d(LOG_TAG, "REFRESH_TOKEN CHEK!!!" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());

						mGuestLoginAuthServiceInstance = null;
						break;
					}
				}
			}

			Log.d(LOG_TAG, "Received MSG end.");
		}
	};

	/**
	 * Copies MID, tokens and expiry as epoch milliseconds into a new GuestAuth, so the listener
	 * gets a snapshot rather than the shared object.
	 */
	private GuestAuth getAuthInfo() {
		Log.d(LOG_TAG, "is called.");
		GuestAuth authInfo = null;

		if (mGuestLoginAuthInfoInstance == null) {
			Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");
		} else {
			authInfo = new GuestAuth();
			authInfo.setMid(mGuestLoginAuthInfoInstance.getStrMID());
			authInfo.setAccessToken(mGuestLoginAuthInfoInstance.getStrAccessToken());
			authInfo.setRefreshToken(mGuestLoginAuthInfoInstance.getStrRefreshToken());
			authInfo.setExpiresDate(mGuestLoginAuthInfoInstance.getExpiresDate().getTime());

			Log.d(LOG_TAG, "is finished. authInfo:" + authInfo.toString());
		}

		return authInfo;
	}

	public void setGuestLoginAuthListenerInstance(GuestLoginAuthListener guestLoginAuthListener) {
		Log.d(LOG_TAG, "is called.");
		// instanceof is false only for null, so passing null clears the listener and
		// executeGuestLoginAuth then returns false.
		if (guestLoginAuthListener instanceof GuestLoginAuthListener) {
			mGuestLoginAuthListenerInstance = guestLoginAuthListener;
		} else {
			mGuestLoginAuthListenerInstance = null;
		}
		Log.d(LOG_TAG, "is finished.");
	}

	private GuestLoginAuthInfo getGuestLoginAuthInfoInstance() {
		Log.d(LOG_TAG, "is called.");
		return mGuestLoginAuthInfoInstance;
	}

	private void setGuestLoginAuthInfoInstance(GuestLoginAuthInfo createGuestLoginAuthInfo) {
		Log.d(LOG_TAG, "is called.");
		mGuestLoginAuthInfoInstance = createGuestLoginAuthInfo;
		Log.d(LOG_TAG, "is finished.");
	}

	private String getVersion() {
		return SDK_MAJOR_VERSION + "." + SDK_MINOR_VERSION + "." + SDK_PATCH_VERSION + "." + SDK_BUILD_VERSION;
	}

	/**
	 * Overwrites each stored value with an empty string or 0 rather than removing keys; the next
	 * load reads them as absent, creates a new UUID and requests add user.
	 */
	public boolean resetStoredData() {
		Log.d(LOG_TAG, "is called.");
		boolean iResult;

		if (mPrefs == null || mGuestLoginAuthInfoInstance == null) {
			Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");
			iResult = false;
		} else {
			mGuestLoginAuthInfoInstance.resetStoredAuthInfo();
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("UUID", "");
			editor.putString("MID", "");
			editor.putString("accessToken", "");
			editor.putString("refreshToken", "");
			editor.putLong("expiresDate", 0L);
			editor.commit();

			Log.d(LOG_TAG, "is finished.");
			iResult = true;
		}
		return iResult;
	}
}
