/*
 * Connects login requests from the Cocos2d-x side, each a callback key plus a JSON or plain value,
 * to guest, LINE and Facebook login on Android, and sends JSON results back through
 * AppToCocos2dx.nativeResponse. All state is static: the activity, the key of the pending request,
 * a cookie-login flag and the LoginConfigure built by initWithActivity, which must run before any
 * CALLER_ method. A CALLER_ method stores the key and either opens the terms-of-use screen, whose
 * outcome arrives in termsOfUseSuccess or termsOfUseCancel, or calls LoginConfigure directly.
 * LoginConfigure reports to the shared listener, which picks a server URL and cookie and calls
 * getAccessToken. That request's callbacks parse the reply, store tokens in preferences, start
 * services and answer the stored key.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.LGCMM.facebook.FacebookUtils;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.ArrayList;
import java.util.List;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.net.HttpClientHelper;
import jp.quatenex.common.android.notice.LineNoticeConfig;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;
import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.activity.LineCocos2dxActivity;
import org.cocos2dx.lib.linecocos.activity.modules.GrowthyModule;
import org.cocos2dx.lib.linecocos.activity.modules.LitmusModule;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.ForceExitListener;
import org.cocos2dx.lib.linecocos.cocos2dx.model.Cocos2dxRequestData;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.http.HttpConstants;
import org.cocos2dx.lib.linecocos.http.HttpLoaderAsync;
import org.cocos2dx.lib.linecocos.http.HttpRequestFactory;
import org.cocos2dx.lib.linecocos.http.HttpUtils;
import org.cocos2dx.lib.linecocos.http.LineCocosCookie;
import org.cocos2dx.lib.linecocos.http.exception.NetworkDisableException;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.line.login.LoginConfigure;
import org.cocos2dx.lib.linecocos.line.login.LoginConfigureListener;
import org.cocos2dx.lib.linecocos.push.OfflinePushManager;
import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.utils.AppVersionProvider;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.cocos2dx.lib.linecocos.utils.NationUtil;
import org.cocos2dx.lib.linecocos.view.TermsOfUseActivity;

public class LoginCocos2dxToApp {

	/**
	 * Set by initWithActivity and used to open the terms screen and the Facebook login; while it
	 * is null showTermsOfUse does nothing and sends no reply.
	 */
	private static Activity mActivity = null;

	/**
	 * Callback key of the request in flight; a new CALLER_ call overwrites it, so only one login
	 * reply can be pending, and the listener and termsOfUseCancel clear it to "" after replying.
	 */
	private static String mReturnKey = "";
	// 쿠키 로그인인지 사인업인지 식별하기 위해 추가
	private static boolean mIsCookieLogin = false;

	/**
	 * Called when the server marks the user as blocked, and only when an activity is also set.
	 */
	private static ForceExitListener mForceExitListener = null;

	/**
	 * Both are created in initWithActivity; every CALLER_ method dereferences loginConfigure, so
	 * calling one before init throws NullPointerException.
	 */
	private static LineSdkContext lineSdkContext;
	private static LoginConfigure loginConfigure;

	private static final String RES_CODE = "resCode";
	private static final String USER_NATION_CODE = "userNationCode";

	/**
	 * Request value that marks a guest login; termsOfUseSuccess and postLoadSuccessProcess treat
	 * any other value as a LINE or social login.
	 */
	private static final String GUEST_LOGIN_PARAM = "guestLogin";

    private static final String LOGIN_PARAM = "login";

    /**
     * Key of the member id inside the server's "result" object.
     */
    private static final String LOGIN_LINE_ID_NAME = "mid";

	/**
	 * Single callback for every LoginConfigure outcome: code 0 with a token starts the server
	 * login, code 0 without a token is a logout, -1 is a failure and -2 a cancel. Any other code
	 * sends no reply but still clears the key and the flag.
	 */
	private static LoginConfigureListener loginConfigureListener = new LoginConfigureListener() {
		@Override
		public void onLoginAsyncComplete(int resultCode, String resultMessage, int type, boolean hasTokenInfo, String tokenInfo) {
			String url = null;
			String cookie = null;

			//로그인 성공
			if(resultCode == 0 && hasTokenInfo) {

				//게스트로그인
				if(type == 0) {
					// Guest access cookie that postLoadSuccessProcess saves after a guest login
					// and removes after a social one; an empty value means this device has no
					// guest session yet.
					String LF_AC = LCPrefUtil.getInstance().getString("_LF_AC_KEY", "");
					// If this is not a cookie login and no guest cookie is saved, the
					// authentication URL is used; if either holds, the cookie-login URL is used.
					if(!mIsCookieLogin && StringUtils.isBlank(LF_AC)) { // a2a authentication call
						url = HostUrl.getGuestAuthUrl();
					} else { // a2a cookie login call
						url = HostUrl.getGuestCookieLoginUrl();
					}
					// The cookie combines the SDK access token, the token info from the callback
					// and the saved guest cookie, which may be empty.
					cookie = LineCocosCookie.getInstance().getGuestCookieStr(loginConfigure.getAuthAdapterCore().getAccessToken(),
							tokenInfo, LF_AC);

					// preference에 mid 저장해두기
					LCPrefUtil.getInstance().putString("_GUEST_MID_KEY", loginConfigure.getAuthAdapterCore().getMID());
					// The guest mid is saved before the request, so a later social login can send
					// it and take the first-signup branch below.
					getAccessToken(url, cookie, new Cocos2dxRequestData(mReturnKey, GUEST_LOGIN_PARAM));

				}else { //소셜로그인

					// Type 2 is Facebook, whose token comes from tokenInfo; every other nonzero
					// type is treated as LINE and uses the SDK access token.
					String oauthType =  "line";
					String oauthToken = loginConfigure.getAuthAdapterCore().getAccessToken();
					if(type == 2) {
						oauthType = "facebook";
						oauthToken = tokenInfo;
					}

					String guestMid = LCPrefUtil.getInstance().getString("_GUEST_MID_KEY", "");
					String LF_AC = LCPrefUtil.getInstance().getString("_LF_AC_KEY", "");
					String cmm_ac = LCPrefUtil.getInstance().getString("cmm_ac", "");

					// A saved guest mid wins over the cookie flag: with guestMid "abc" and
					// mIsCookieLogin true the auth URL is still chosen. Only without a guest mid
					// does a cookie login use the cookie URL.
					if(!StringUtils.isBlank(guestMid)) {
						//1. 최초회원가입
						url = HostUrl.getSocialAuthUrl(oauthType);
					} else if(mIsCookieLogin) {
						//2. 일반 로그인
						url = HostUrl.getSocialCookieLoginUrl(oauthType);
					} else {
						url = HostUrl.getSocialAuthUrl(oauthType);
					}
					// The cookie carries the oauth token, the guest mid, the guest cookie and the
					// cmm_ac stored by the last successful login, any of which may be empty.
					cookie = LineCocosCookie.getInstance().getSignupCookieStr(oauthToken, guestMid, LF_AC, cmm_ac);
					getAccessToken(url, cookie, new Cocos2dxRequestData(mReturnKey, LOGIN_PARAM));
				}
			}else if(resultCode == 0 && !hasTokenInfo) { // 로그아웃 성공
				// A failure while stopping services is only logged, so the 200 logout reply is
				// still sent.
				try {
					stopServicesAfterLogout();
				}catch(Exception e) {
					LogObjects.MAIN_LOG.error(e);
				}

			    JsonObject resJson = new JsonObject();
                resJson.addProperty(RES_CODE, 200);

                AppToCocos2dx.nativeResponse(mReturnKey, resJson.toString(), AppToCocos2dx.LC_API_RESPONSE);
			}

			// 로그인 실패
			if(resultCode == -1) { // SSO func authentication failed
			    JsonObject resJson = new JsonObject();

				// Only a cookie-login key whose failure message contains unknownhostexception gets
				// 10000, the same code postLoadFailureProcess uses for NetworkDisableException.
				// Both strings are matched as case-insensitive substrings.
				if(mReturnKey!=null && resultMessage!=null &&
					mReturnKey.toUpperCase().indexOf("CALLER_LOGIN_COOKIE")>=0 &&
					resultMessage.toLowerCase().indexOf("unknownhostexception")>=0 ) {
					resJson.addProperty(RES_CODE, 10000); //connection failed
				}else {
					resJson.addProperty(RES_CODE, HttpConstants.ERROR_LOGIN_FAIL);
				}
			    AppToCocos2dx.nativeResponse(mReturnKey, resJson.toString(), AppToCocos2dx.LC_API_RESPONSE);
			}else if(resultCode == -2) { // SSO func cancelled
			    JsonObject resJson = new JsonObject();
                resJson.addProperty(RES_CODE, HttpConstants.ERROR_SKIP_LOGIN_FAIL);
			    AppToCocos2dx.nativeResponse(mReturnKey, resJson.toString(), AppToCocos2dx.LC_API_RESPONSE);
			}

			// The reset runs for every result code. The success branches are unaffected because
			// their HTTP reply uses the key already captured in Cocos2dxRequestData.
			mReturnKey = "";
			// 쿠키 로그인 여부 식별자 초기화
			mIsCookieLogin = false;
		}
	};

	/**
	 * 초기화함수
	 * @param activity  앱의 activity와 forceExitListener를 받아 LoginConfigure instance와 LoginConfigureListener 생성
	 * @param l  강제 종료 시 호출되는 ForceExitListener
	 */
	public static void initWithActivity(Activity activity, ForceExitListener l) {
		LoginCocos2dxToApp.mActivity = activity;
		LoginCocos2dxToApp.mForceExitListener = l;

        lineSdkContext = LineSdkContextManager.getSdkContext();

		loginConfigure = new LoginConfigure(mActivity, lineSdkContext, "NONE");
		loginConfigure.initializeLogin();

		loginConfigure.setLoginConfigureListener(loginConfigureListener);
	}

	/**
	 *  CALLER_LOGIN_SIGNUP
	 *   약관 동의 화면을 띄운 뒤 LINE 로그인으로 회원가입 절차를 진행한다.
	 */
	public static void CALLER_LOGIN_SIGNUP(String key, String value) {
		mReturnKey = key;
		// The value is ignored; the LINE login itself starts only after the user accepts the terms
		// and termsOfUseSuccess runs.
		showTermsOfUse(new Cocos2dxRequestData(key, LOGIN_PARAM));
	}

	/**
	 *  CALLER_LOGIN_COOKIE
	 *   signToken을 가지고 쿠키 로그인 시도하는 로직
	 */
	public static void CALLER_LOGIN_COOKIE(String key, String value) {
		mReturnKey = key;
		// 쿠키 로그인을 위해 mIsCookieLogin 변수를  true로 변경
		mIsCookieLogin = true;

		String provider = "guest";
		JsonParser parser = new JsonParser();
	    // A value that parses to anything other than a JSON object throws ClassCastException at
	    // this cast.
	    JsonObject jsonObject  = (JsonObject)parser.parse(value);
	    if(jsonObject != null && jsonObject.get("provider") != null) {
	    	provider = jsonObject.get("provider").getAsString();
	    }
	    //provider 값이 없으므로 default=guest
	    if(provider != null && provider.isEmpty()){
	    	provider = "guest";
	    }

	    // Both line and guest go through loginConfigure.login(). A provider other than line, guest
	    // or facebook sends no reply and leaves the key and flag set until the next result.
	    if("line".compareTo(provider)  == 0 || "guest".compareTo(provider)  == 0) {
	    	boolean bResult = loginConfigure.login();
	    	//LINE API call failed >> error result
	    	if(!bResult){
			    JsonObject resJson = new JsonObject();
	            resJson.addProperty(RES_CODE, HttpConstants.ERROR_LOGIN_FAIL);
	            AppToCocos2dx.nativeResponse(key, resJson.toString(), AppToCocos2dx.LC_API_RESPONSE);
	    		mReturnKey = "";
	    		mIsCookieLogin = false;
	    	}
	    }else if("facebook".compareTo(provider) == 0 ) {
	    	//facebook logged already
	    	if( FacebookUtils.getInstance().isLoggedIn() ){
    			// facebook success
    			loginConfigureListener.onLoginAsyncComplete(0, "FB auth Success", 2, true, FacebookUtils.getInstance().getAccessToken());
	    	}else{
	    		// The flag is cleared so that, once Facebook login succeeds, the listener takes
	    		// the social auth URL instead of the cookie-login URL.
	    		mIsCookieLogin = false;
	            CALLER_LOGIN_FB_SIGNUP(key, "{\"permission\":[\"email\",\"public_profile\",\"user_friends\"]}");
	    	}
	    }
	}

	/**
	 *  CALLER_LOGIN_GUEST
	 *   사용자의 line 아이디가 없는 경우 게스트 아이디로 로그인 시도하며, 이미 Guest 아이디가 있는 경우 해당 아이디로 로그인
	 */
	public static void CALLER_LOGIN_GUEST(String key, String value) {
		// Like the signup path, the guest login starts only after the terms are accepted, with
		// GUEST_LOGIN_PARAM steering termsOfUseSuccess to guestLogin.
		mReturnKey = key;
		showTermsOfUse(new Cocos2dxRequestData(key, GUEST_LOGIN_PARAM));
	}

	/**
	 *  CALLER_LOGIN_LOGOUT
	 *   LINE 로그아웃과 Guest 아이디 로그아웃 모두 처리
	 */
	public static void CALLER_LOGIN_LOGOUT(String key, String value) {		
		mReturnKey = key;
		// The outcome arrives through the listener as code 0 without a token, which stops services
		// and replies 200 to this key.
		loginConfigure.logout();
	}

	/**
	 *  CALLER_LOGIN_FB_SIGNUP
	 *    Facebook 계정을 이용한 계정 추가에 사용
	 * @param key 콜백 키
	 * @param value 파라미터
	 */
	public static void CALLER_LOGIN_FB_SIGNUP(final String key, String value) {
		// The value argument is not read; the permissions always come from the fixed JSON string
		// below.
		JsonParser parser;
		JsonObject jsonObject;
		// With an existing Facebook session the permission dialog is skipped and the current token
		// is used.
		if( FacebookUtils.getInstance().isLoggedIn() ){
			LogObjects.COCOS2DX_TO_APP_LOG.debug("Already logged in.");

			// facebook success
			callSignUpAfterFacebookAuth(key, FacebookUtils.getInstance().getAccessToken());
		}else{
			LogObjects.COCOS2DX_TO_APP_LOG.debug("loginWithPermissions");
			parser = new JsonParser();
			jsonObject  = (JsonObject)parser.parse("{\"permission\":[\"email\",\"public_profile\",\"user_friends\"]}");
			JsonArray permissionJsonArray = jsonObject.getAsJsonArray("permission");

			List<String> permissionList = new ArrayList<String>();
			if(permissionJsonArray != null){
				for(int i = 0; i < permissionJsonArray.size(); i++){
					permissionList.add(permissionJsonArray.get(i).getAsString());
				}

				// Success goes on to the server signup through callSignUpAfterFacebookAuth;
				// failure is answered directly to the key argument without touching mReturnKey.
				FacebookUtils.getInstance().loginWithPermissions(mActivity, permissionList, new FacebookUtils.FacebookLoginListener() {
					public void onSuccess(){
						callSignUpAfterFacebookAuth(key, FacebookUtils.getInstance().getAccessToken());
					}

					public void onFail(){
					    JsonObject resJson = new JsonObject();
						resJson.addProperty(RES_CODE, HttpConstants.ERROR_LOGIN_FAIL);

						Session facebookSession = Session.getActiveSession();
						// addProperty replaces the resCode member, so a session in
						// CLOSED_LOGIN_FAILED state reports ERROR_SKIP_LOGIN_FAIL instead of
						// ERROR_LOGIN_FAIL.
						if(facebookSession != null && facebookSession.getState().equals(SessionState.CLOSED_LOGIN_FAILED)){
							resJson.addProperty(RES_CODE, HttpConstants.ERROR_SKIP_LOGIN_FAIL);
						}

					    AppToCocos2dx.nativeResponse(key, resJson.toString() , AppToCocos2dx.LC_API_RESPONSE);
					}
				});
			}else{
				LogObjects.FACEBOOK.debug("Permission not settings!!");

                JsonObject resJson = new JsonObject();
                resJson.addProperty(RES_CODE, HttpConstants.ERROR_LOGIN_FAIL);
                AppToCocos2dx.nativeResponse(key, resJson.toString(), AppToCocos2dx.LC_API_RESPONSE);
			}
		}
	}

	/**
	 * Stores the key, then feeds the token to the listener as a type 2 result with token info,
	 * which takes the social branch with oauthType "facebook".
	 */
	public static void callSignUpAfterFacebookAuth(String key, String accessToken){
		mReturnKey = key;

		// facebook success
		loginConfigureListener.onLoginAsyncComplete(0, "FB auth Success", 2, true, accessToken);
	}

	/**
	 * TermsOfUse를 보여주기 위한 Intent 생성
     * @param requestData
     */
	private static void showTermsOfUse(Cocos2dxRequestData requestData) {
		// The key and value travel as intent extras, so the terms activity can hand them back to
		// termsOfUseSuccess or termsOfUseCancel.
		if(mActivity != null){
			loginConfigure.logoutWithoutCallback();

            Intent i = new Intent(mActivity, TermsOfUseActivity.class);
            i.putExtra(LineCocos2dxActivity.INTENT_COCOS2DX_KEY, requestData.getKey());
            i.putExtra(LineCocos2dxActivity.INTENT_COCOS2DX_VALUE, requestData.getValue());
            mActivity.startActivityForResult(i, LineCocos2dxActivity.RESULT_CODE_TERMS_OF_USE);
            // Zero for both animation resources turns off the transition into the terms screen.
            mActivity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * TermsOfUse에서 동의시 TermsOfUseActivity에서 호출되는 함수
     * @param requestData
     */
	public static void termsOfUseSuccess(Cocos2dxRequestData requestData) {
		//guest login call
		if(requestData.getValue().equals(GUEST_LOGIN_PARAM)) {
			// A null value would throw NullPointerException here; any value other than guestLogin
			// starts a LINE login.
			loginConfigure.guestLogin();
		}
		//login call
		else {
			loginConfigure.lineLogin();
		}
	}

	/**
	 * TermsOfUse 동의를 하지 않은 경우 방어로직 추가
     * @param requestData
     */
	public static void termsOfUseCancel(Cocos2dxRequestData requestData) {
	    // The reply goes to the stored mReturnKey, not to the request's key, and that key is then
	    // cleared; mIsCookieLogin is left as it is.
	    String errMsg;

		if(StringUtils.isBlank(requestData.getKey()) && StringUtils.isBlank(requestData.getValue())){
			// A2A 에서 로그인 로그인중 취소
			errMsg = NativeJsonResponseGenerator.getErrJsonString("a2a canceled", HttpConstants.ERROR_LINE_LOGIN_CANCEL);
		}else{
			// 정책에 동의하지 않음
			errMsg = NativeJsonResponseGenerator.getErrJsonString("terms failed", HttpConstants.ERROR_SKIP_LOGIN_FAIL);
		}

	    AppToCocos2dx.nativeResponse(mReturnKey, errMsg, AppToCocos2dx.LC_API_RESPONSE);
		mReturnKey = "";
	}

    /**
     * Line 회원가입에 필요한 getAccessToken 함수
     * @param url
     * @param cookie
     * @param requestData
     */
    private static void getAccessToken(final String url, final String cookie, final Cocos2dxRequestData requestData) {
    	// The request is built and started on the main looper whatever thread the login callback
    	// came from.
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post(new Runnable() {
			@Override
			public void run() {

		    	// The Cookie header carries the tokens chosen by the listener; the others describe
		    	// the device, language, app, market and network.
		    	ArrayList<Header> headers = new ArrayList<Header>();
		    	headers.add(new BasicHeader("Cookie", cookie));
		    	headers.add(new BasicHeader("Nation-Code", NationUtil.getSimNationCodeOrEmptyString()));
		    	headers.add(new BasicHeader("Accept-Language", LanguageUtil.getLanguageUseSavedLang(LineCocosApplication.getContext())));
		    	headers.add(new BasicHeader("User-Agent", HttpClientHelper.getCachedUserAgent(LineCocosApplication.getContext(), LineAuthAPI.getInstance().getAppId())));
		    	headers.add(new BasicHeader("marketId", LineCocosApplication.getInstance().getMarketId()));
		    	//Add Network Type
				String netWorkType = HttpUtils.getNetTypeValue(LineCocosApplication.getContext()) + "";
				headers.add(new BasicHeader("network-type", netWorkType));
				headers.add(new BasicHeader("x-lgac", NationUtil.getNetworkOperator()));

		    	// The server login is a plain GET; everything it needs travels in the headers.
		    	HttpRequestBase request = HttpRequestFactory.createHttpGet(url, headers);
		    	HttpLoaderAsync loader = new HttpLoaderAsync(request, new HttpListener() {

					@Override
					public void onHttpLoadSuccess(HttpResultModel resultModel) {
						postLoadSuccessProcess(resultModel, requestData);
					}

					@Override
					public void onHttpLoadFailure(Exception e) {
						postLoadFailureProcess(e, requestData);
					}
		    	}, false);

		    	loader.execute();
			}
    	});
    }

    /**
     * getAccessToken -> onHttpLoadSuccess callback에서 불리는 함수
     * @param lResultModel
     * @param pRequestData
     */
    private static void postLoadSuccessProcess(HttpResultModel lResultModel, Cocos2dxRequestData pRequestData) {
    	// When isRequireResponse is false nothing is parsed or stored and no reply is sent.
    	if(pRequestData.isRequireResponse()) {
            JsonParser jsonParser = new JsonParser();

            JsonObject responseObj = new JsonObject();
            JsonObject responseBody = null;

            boolean isLoginSuccess = false;
            String mid = "";
            String usrid = "";
            String userType = "";

            boolean isGuestLogin = pRequestData.getValue().equals(GUEST_LOGIN_PARAM);
            int resCode;

            //return all the codes, includes 4xx, 5xx codes
            String result = lResultModel.getResponseToString();

            // An empty body also leaves responseBody null, so the reply is ERROR_LOGIN_FAIL
            // without any server fields.
            if (!StringUtils.isEmpty(result)) {
                // A body that is not a JSON object (a word of text, an array) leaves responseBody
                // null, which answers 401.
                JsonElement tmpObj = jsonParser.parse(result);
                if (tmpObj != null && tmpObj.isJsonObject()) {
                    responseBody = tmpObj.getAsJsonObject();
                }
            }
            resCode = lResultModel.getResCode();
            if (responseBody == null) {
                responseObj.addProperty(RES_CODE, HttpConstants.ERROR_LOGIN_FAIL);
            } else {
                // For the listed codes the server body is returned as-is, with resCode added, and
                // no user data or tokens are stored. Any other code, including other 4xx and 5xx
                // codes, goes on to be parsed as a login result.
                switch(resCode) {
                    case HttpConstants.ERROR_LINE_CHECKING_FAIL:
                    case HttpConstants.ERROR_LINE_CHANNEL_FAIL:
                    case HttpConstants.ERROR_LINE_SERVER_MAINTENANCE:
                    case HttpConstants.ERROR_LINE_SERVER_FORCEUPDATE:
                    case HttpConstants.ERROR_LOGIN_FAIL:
                        responseBody.addProperty(RES_CODE, resCode);
                        AppToCocos2dx.nativeResponse(pRequestData.getKey(), responseBody.toString(), AppToCocos2dx.LC_API_RESPONSE);
                        return;
                }
                try {
                    // A body without a "result" object makes a member call throw below, and the
                    // catch answers ERROR_LOGIN_FAIL.
                    JsonObject resultJsonObj = responseBody.getAsJsonObject("result");

                    //When user is blocked
                    if (resultJsonObj.has("block") && resultJsonObj.get("block").getAsBoolean()) {
                        // A blocked user triggers the force-exit listener, has the user id
                        // recorded for notices and gets a Block User error; no token is stored and
                        // no services start.
                        if (mForceExitListener != null && mActivity != null) {
                            mForceExitListener.onForceExit();
                        }

                        usrid = resultJsonObj.get("usrid").getAsString();
                        LineNoticeConfig.setUserId(usrid);

                        String errMsg = NativeJsonResponseGenerator.getErrJsonString("Block User!", HttpConstants.ERROR_LOGIN_FAIL);
                        AppToCocos2dx.nativeResponse(pRequestData.getKey(), errMsg, AppToCocos2dx.LC_API_RESPONSE);
                        return;
                    }

                    //When user is normal
                    if (resultJsonObj.get(LOGIN_LINE_ID_NAME) != null) {
                        mid = resultJsonObj.get(LOGIN_LINE_ID_NAME).getAsString();
                    }
                    if (resultJsonObj.get("usrid") != null) {
                        usrid = resultJsonObj.get("usrid").getAsString();
                    }
                    if (resultJsonObj.get("userType") != null) {
                        userType = resultJsonObj.get("userType").getAsString();
                    }

                    // The reply is the server's result object itself, so resCode, nation code and
                    // cmm_ac are added beside the server's own fields.
                    responseObj = responseBody.getAsJsonObject("result");
                    responseObj.addProperty(RES_CODE, resCode);

                    // get nation code from response header
                    Header[] responseHeaders = lResultModel.getResHeaders();
                    String userNationCode = LineCocosCookie.getInstance().getHeaderByName(responseHeaders, "Nation-Code");
                    if (!StringUtils.isBlank(userNationCode)) {
                        responseObj.addProperty(USER_NATION_CODE, userNationCode);
                    }

                    // update security token
                    String cmm_ac = LineCocosCookie.getInstance().getAccessCookie(lResultModel.getResHeaders());
                    responseObj.addProperty("cmm_ac", cmm_ac);

                    // init UserData
                    UserData.getInstance().init(mid, usrid, isGuestLogin, cmm_ac);

                    // Set security token(cmm_ac)
                    LCPrefUtil.getInstance().putString("cmm_ac", cmm_ac);

                    // Init cookies for guest login
                    if (!isGuestLogin) {
                        LCPrefUtil.getInstance().remove("_GUEST_MID_KEY");
                        LCPrefUtil.getInstance().remove("_LF_AC_KEY");
                    } else {
                        LCPrefUtil.getInstance().putString("_LF_AC_KEY", cmm_ac);
                    }

                    // Set only after every step has passed. An exception after the result object
                    // was adopted leaves its server fields in the reply, with resCode replaced by
                    // ERROR_LOGIN_FAIL.
                    isLoginSuccess = true;
                } catch (Exception ex) {
                    responseObj.addProperty(RES_CODE, HttpConstants.ERROR_LOGIN_FAIL);
                }
            }
            if (isLoginSuccess) {
                try {
                    // A failure while starting services is only logged; the success reply is still
                    // sent.
                    startServicesAfterLoginSuccess(usrid, mid, userType);
                } catch(Exception e) {
                    LogObjects.MAIN_LOG.debug("startServicesAfterLoginSuccess exception : " + e.getMessage());
                }
            }

			// Reached on every path except the early returns for listed codes and blocked users,
			// which have already replied.
			AppToCocos2dx.nativeResponse(pRequestData.getKey(), responseObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
    	}
    }

    /**
     * getAccessToken -> onHttpLoadFailure callback에서 불리는 함수
     * @param e
     * @param pRequestData
     */
    private static void postLoadFailureProcess(Exception e, Cocos2dxRequestData pRequestData) {
    	// NetworkDisableException maps to 10000, the connection-failed code the listener also
    	// uses; any other exception maps to ERROR_LOGIN_FAIL.
    	if(pRequestData.isRequireResponse()) {
    	    JsonObject responseObj = new JsonObject();
            if(e instanceof NetworkDisableException) {
            	//Network connection failed
            	responseObj.addProperty(RES_CODE, 10000);
            }else {
            	//Internal Error
            	responseObj.addProperty(RES_CODE, HttpConstants.ERROR_LOGIN_FAIL);
            }
            AppToCocos2dx.nativeResponse(pRequestData.getKey(), responseObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
    	}
    }

    /**
     * Passes the user id to notices, Nelo logging, the Cocos2d-x side and Litmus. Growthy is
     * created from the mid and user type and started, and this instance is the one
     * stopServicesAfterLogout stops.
     */
    private static void startServicesAfterLoginSuccess(String usrid, String mid, String userType) {
    	Context context = LineCocosApplication.getContext();

        // Notice를 위한 set uesr id
        LineNoticeConfig.setUserId(usrid);

    	// Nelo2Log 에서 사용하기위한 userId set
		NeloLog.setUserID(usrid);

		// 코코스에서 사용하기위한 userId set
		AppToCocos2dx.nativeNeloSetUserId(usrid);

		// 설정과 업데이트를 위한 게임 정보 설정
		LitmusModule.setGameInfo(usrid, LineAuthAPI.getInstance().getAppId(), AppVersionProvider.getInstance().getAppVersion());

    	// Growthy는 mid 기준으로 시작
    	GrowthyModule.createInstance(context, mid, userType);
    	GrowthyModule.getInstance().startService();
    }

    /**
     * Offline push is unregistered only while push is allowed; exceptions are caught and logged by
     * the listener's logout branch.
     */
    private static void stopServicesAfterLogout() {
        GrowthyModule.getInstance().stopService();
        if(PushController.isPushAllow()) {
            OfflinePushManager.getInstance().unregister(LineCocosApplication.getContext());
        }
    }
}
