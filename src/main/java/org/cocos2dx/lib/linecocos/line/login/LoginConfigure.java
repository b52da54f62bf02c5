package org.cocos2dx.lib.linecocos.line.login;

import android.app.Activity;
import android.content.Context;

import com.linecorp.LGCMM.R;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;

import java.util.Date;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.LineLoginFutureListener;
import jp.elvivan.android.sdk.model.AccessToken;

import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.line.login.line.LineConfigure;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;
import org.cocos2dx.lib.linecocos.utils.NationUtil;

/**
 * The app's logins: the guest login (GuestLoginCore with the guest-auth server) and the sign-in SDK's
 * (LineConfigure), with AuthAdapterCore keeping the logged-in MID and tokens. Every result goes to the
 * LoginConfigureListener.
 */
public class LoginConfigure {

	/**
	 * These are the type values passed to the listener. Result codes are 0 for success, -1 for
	 * failure and -2 for cancel.
	 */
	private static final int TYPE_GUEST = 0;
	private static final int TYPE_LINE = 1;

	private final Activity mActivity;
	private final LineSdkContext mLineSdkContext;
	private final String mDebugLevel;
	private LineConfigure mLineConfigure;
	private LoginConfigureListener mListener;

	public LoginConfigure(Activity activity, LineSdkContext lineSdkContext, String debugLevel) {
		mActivity = activity;
		mLineSdkContext = lineSdkContext;
		mDebugLevel = debugLevel;
	}

	/** Readies the guest login (at the secure server setting) and the auth store, once per process. */
	public void initializeLogin() {
		Context context = mActivity.getApplicationContext();
		String appId = LineAuthAPI.getInstance().getAppId();
		GuestLoginCore.createInstance(context, appId, context.getString(R.string.setting_secure_server_url), 0, mDebugLevel);
		AuthAdapterCore.createInstance(context, appId, NationUtil.getNationCode(), LanguageUtil.getLanguageUseSavedLang(context), mDebugLevel);
		mLineConfigure = new LineConfigure(mLineSdkContext.getAuthManager(), new LineLoginFutureListener() {
			@Override
			public void loginComplete(LineLoginFuture future) {
				if (future.getStatus() == LineLoginFuture.Status.SUCCESS) {
					AccessToken token = future.getAccessToken();
					// The token's expire value is taken as epoch milliseconds.
					getAuthAdapterCore().setAuthInfo(token.mid, token.accessToken, token.refreshToken, new Date(token.expire));
					loggedIn(TYPE_LINE);
				} else if (future.getStatus() == LineLoginFuture.Status.CANCELED) {
					// A canceled login reports -2, while any other failure reports -1 with its
					// cause as text.
					mListener.onLoginAsyncComplete(-2, "login canceled", TYPE_LINE, false, "");
				} else {
					mListener.onLoginAsyncComplete(-1, String.valueOf(future.getCause()), TYPE_LINE, false, "");
				}
			}
		});
	}

	public void setLoginConfigureListener(LoginConfigureListener listener) {
		mListener = listener;
	}

	public AuthAdapterCore getAuthAdapterCore() {
		return AuthAdapterCore.getInstance();
	}

	/**
	 * Logs in again with what is stored: the guest (refreshing its tokens near expiry) or the sign-in
	 * SDK's account (logging in anew near expiry). False, with no answer to come, when nothing is stored.
	 */
	public boolean login() {
		AuthAdapterCore core = getAuthAdapterCore();
		// 2 means a stored guest, 1 a stored sign-in SDK account, anything else nothing stored.
		switch (core.getAuthorizationState()) {
		case 2:
			guestLogin();
			return true;
		case 1:
			// True means near expiry, so the SDK logs in anew instead of reusing the stored
			// tokens.
			if (core.checkExpiresDate()) {
				lineLogin();
			} else {
				loggedIn(TYPE_LINE);
			}
			return true;
		default:
			return false;
		}
	}

	/** Registers a new guest, or logs in the one this device registered before. */
	public void guestLogin() {
		GuestLoginCore guest = GuestLoginCore.getInstance();
		// Set before executing, so the result of this call reaches this listener.
		guest.setGuestLoginAuthListenerInstance(new GuestLoginAuthListener() {
			@Override
			public void onAuthAsyncComplete(int code, String message, GuestAuth auth) {
				if (code == 0 && auth != null) {
					// The session is stored before the listener hears of success, so the listener
					// can read it.
					getAuthAdapterCore().setAuthInfo(auth.getMid(), auth.getAccessToken(), auth.getRefreshToken(), new Date(auth.getExpiresDate()));
					loggedIn(TYPE_GUEST);
				} else {
					// On failure, tokenInfo is "" and the logged-in flag is false.
					mListener.onLoginAsyncComplete(-1, message, TYPE_GUEST, false, "");
				}
			}
		});
		guest.executeGuestLoginAuth();
	}

	/** Logs in with the sign-in SDK. */
	public void lineLogin() {
		mLineConfigure.login(mActivity);
	}

	/** Ends the session (the sign-in SDK's too) and tells the listener; the guest stays registered. */
	public void logout() {
		// The type is read before the reset clears the state.
		int type = getAuthAdapterCore().getAuthorizationState() == 2 ? TYPE_GUEST : TYPE_LINE;
		logoutWithoutCallback();
		mListener.onLoginAsyncComplete(0, "logout", type, false, "");
	}

	public void logoutWithoutCallback() {
		// Checked before the reset, which clears the state this test reads.
		if (getAuthAdapterCore().getAuthorizationState() == 1) {
			mLineConfigure.logout();
		}
		getAuthAdapterCore().resetStoredAuthInfo();
	}

	private void loggedIn(int type) {
		// Made from the freshly stored session. It is the only place a nonempty tokenInfo is sent.
		String tokenInfo = getAuthAdapterCore().getEncryptVerifyInfo(LineAuthAPI.getInstance().getAppId());
		mListener.onLoginAsyncComplete(0, "login success", type, true, tokenInfo);
	}
}
