/*
 * Keeps one process-wide instance that stores sign-in credentials encrypted in shared preferences,
 * trades them with a verify server for a game token, and batches several API requests into one
 * merged request whose results are cached, encrypted, per entry. createInstance must run first: it
 * opens both preference files held in static fields that the static cache writers also use.
 * setAuthInfo fills the credential store that getAuthorizationState, verify and getMergeData
 * check. verify, or a merge that includes the verify entry, sets gameToken, which later merges
 * without that entry send as a header. Merge input flows through makeReqMergeData,
 * makeHttpReqParams and getDataApi, and the reply back through parseMergeData and generateKey to
 * the registered AuthAdapterCoreListener, with cache writes and reads sharing the
 * instance-creation lock.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerResGetRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResGetScore;
import com.linecorp.game.authadapter.android.domain.InnerResGetSortedScoresWithId;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerResPresentMetaData;
import com.linecorp.game.authadapter.android.domain.InnerScoreWithId;
import com.linecorp.game.authadapter.android.domain.MergeData;
import com.linecorp.game.authadapter.android.domain.ReqBase;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqGetScore;
import com.linecorp.game.authadapter.android.domain.ReqGetScores;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.authadapter.android.domain.ResGetVerify;
import com.linecorp.game.authadapter.android.domain.ResMerge;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.authadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.authadapter.android.http.domain.HttpResData;
import com.linecorp.game.authadapter.android.service.ServerCommunicator;
import com.linecorp.game.authadapter.android.util.HttpUtils;
import com.linecorp.game.authadapter.android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AuthAdapter 담당 코어부분<br>
 * Login Token 정보, Verify 기능, 서버와의 통신부분 등 <br>
 */
public final class AuthAdapterCore {
    /** Tag string for logs */
    private static final String TAG = AuthAdapterCore.class.getName();

    /** Shared preferences file name */
    private static final String PREF_AUTH_ADAPTER_CORE = "AuthAdapter_Prefs";
    
    /** Shared preferences file name */
    private static final String PREF_AUTH_ADAPTER_CORE_MERGE = "AuthAdapter_Merge_Prefs";

    /** Sync object to ensure atomic process on initialize. */
    private static final Object sInstanceLock = new Object[0];

    /**
     * 현재 싱글톤으로 구현되어 있는 AuthAdapterCore객체의 인스턴스<br>
     * createInstance 함수를 통해서만 인스턴스를 생성할수 있고 결과값 역시 이 인스턴스를 통해서만 받아볼 수 있슴.
     */
    private static AuthAdapterCore sInstance;
    
    /* AuthAdapterCore 초기화 및 인스턴스의 상태변화등을 Notify 하기위한 Listener객체 */
    private AuthAdapterCoreListener authAdapterCoreListener = null;
    
    /* 서버와의 실제 통신씬 Class */
    private ServerCommunicator serverCommunicator = null;
    
//=========================================================================================
    //-----------------------------------
    // Variables
    //-----------------------------------
    /** 로그인 정보를 로컬에 보관할 SharedPreferences저장소 */
    private static android.content.SharedPreferences prefs_loginAuth;
    /** Merge 데이터를 로컬에 캐시할 SharedPreferences저장소 */
    private static android.content.SharedPreferences prefsMergeData;

    /** Game 인증 토큰 */
    private String gameToken = "";

    /** Default value, 일반적으로 AppId, Session Token 인증을 위해 요구되는 값들 */
    private String appId = "";
    private String countryCode = "";
    private String acceptLanguage = "";
    
    /**
     * One Gson is shared by request building, response parsing and updatePartialLocalCacheWithMap
     * of this instance. setLocalCache and getMergePrefAll build their own Gson with the same
     * settings because they are static or run under the lock.
     */
    private Gson gson = null;
    
//=========================================================================================
    //-----------------------------------
    // Internal Methods
    //-----------------------------------
    /** 생성자 */
    private AuthAdapterCore(android.content.Context context, String insAppId, String insCountryCode, String insAcceptLanguage ) {
        // Both preference stores are static but are only assigned here. Static helpers such as
        // setMergePref therefore work only after createInstance has run; before that
        // prefsMergeData is null.
        prefs_loginAuth = context.getSharedPreferences(PREF_AUTH_ADAPTER_CORE, android.content.Context.MODE_PRIVATE);
        prefsMergeData = context.getSharedPreferences(PREF_AUTH_ADAPTER_CORE_MERGE, android.content.Context.MODE_PRIVATE);
        Log.i(TAG, "appId:"+insAppId+", countryCode:"+insCountryCode+", acceptLanguage:"+insAcceptLanguage);
        
        // HTML escaping is off, so characters such as <, > and = inside request and cache JSON are
        // written literally instead of as unicode escapes.
        this.gson = new GsonBuilder().disableHtmlEscaping().create();

        this.appId = insAppId;
        this.countryCode = insCountryCode;
        this.acceptLanguage = insAcceptLanguage;

        // The field starts null, so every new instance creates its own communicator here. verify
        // and getMergeData set its server URL and timeout again before each request.
        if ( serverCommunicator == null ) {
            Log.d(TAG, "Create serverCommunicator!");
            serverCommunicator = new ServerCommunicator();
        }
    }

    //-----------------------------------
    // Public methods
    //-----------------------------------
    public static AuthAdapterCore getInstance() {
        // Returns null until createInstance has succeeded. Taking the lock makes the read see an
        // instance that was published inside createInstance's synchronized block.
        synchronized (sInstanceLock) {
            return sInstance;
        }
    }

    /**
     * Reads sInstance without taking sInstanceLock, unlike getInstance. It returns true once
     * createInstance has built the instance.
     */
    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * 전달받은 Parameter 값들을 통한 AuthAdapterCore의 초기화<br>
     * @param context Context 정보
     * @param appId 게임사에서 요구하는 AppId
     * @param countryCode 게임사에서 요구하는 countryCode
     * @param acceptLanguage 게임사에서 요구하는 AcceptLanguage - ko, en, ja ...
     * @param debugLevel SDK 로그 출력 레벨(HIGH, MIDDLE, LOW, NONE)
     * @return 인스턴스를 새로 생성한 경우 true, 이미 생성되어 있는 경우 false
     */
    public static boolean createInstance(android.content.Context context, String appId, String countryCode, String acceptLanguage, String debugLevel) {
        android.util.Log.i(TAG, "[createInstance] is called. version:" + AuthAdapterConstants.getVersion());
        // Runs before the lock on every call. A repeated createInstance therefore still changes
        // the log level, even though its appId, countryCode and acceptLanguage are ignored.
        setDebugLevel(debugLevel);

        boolean ret = false;
        synchronized (sInstanceLock) {
            // Only the first call builds the instance and returns true. Later calls leave the
            // existing instance and its settings untouched and return false.
            if (sInstance == null) {
                sInstance = new AuthAdapterCore(context, appId, countryCode, acceptLanguage);
                Log.d(AuthAdapterCore.class.getName(), "finish Initializing: " + sInstance);
                                
                if (sInstance != null) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Matching is case-insensitive. HIGH, MIDDLE and LOW set the Log class's level to DEBUG, INFO
     * and ERROR respectively. NONE, null or any other text changes nothing, so Log keeps whatever
     * level it already had.
     */
    private static void setDebugLevel(String debugLevel) {
        android.util.Log.i(TAG, "Set Debug Level: "+debugLevel);
        
        if ( "HIGH".equalsIgnoreCase(debugLevel) ) {
            Log.setLoggingLevel(android.util.Log.DEBUG);
        } else if ( "MIDDLE".equalsIgnoreCase(debugLevel) ) {
            Log.setLoggingLevel(android.util.Log.INFO);
        } else if ( "LOW".equalsIgnoreCase(debugLevel) ) {
            Log.setLoggingLevel(android.util.Log.ERROR);
        } else if ( "NONE".equalsIgnoreCase(debugLevel) ) {
            android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: "+debugLevel);
        }
    }
    
    /** 
     * Listener객체를 Manager로 부터 전달받음
     * @param authAdapterCoreListener
     */
    public void setAuthAdapterCoreListener(AuthAdapterCoreListener authAdapterCoreListener) {
        Log.d(TAG, "is called. authAdapterCoreListener:"+authAdapterCoreListener);
        // The stored listener is the default target for verify and getMergeData results. Either
        // call replaces it when it is given a non-null listener.
        this.authAdapterCoreListener = authAdapterCoreListener;
        Log.d(TAG, "is finished.");
    }
    
    /**
     * 로그인 정보를 Manager쪽에 전달 <br>
     * Manager는 해당 정보를 로컬에 암호화한 상태로 저장 
     * @param mid 로그인 시 획득한 라인의 MID 값
     * @param accessToken 로그인 시 획득한 라인의 AccessToken 값
     * @param refreshToken 로그인 시 획득한 라인의 RefreshToken 값
     * @param expiresDate : 로그인 시 획득한 라인의 accessToken 만료일
     */
    public boolean setAuthInfo(String mid, String accessToken, String refreshToken, java.util.Date expiresDate) {
        Log.d(TAG, "is called. mid:"+mid+", expiresDate:"+expiresDate);
                    boolean bRet = false;
        
        // All three strings must be non-null, since length() is called on them, and non-empty;
        // expiresDate must also be non-null. Otherwise nothing is written and false is returned.
        // Example: an empty refreshToken returns false and keeps the previously stored login.
        if ( mid.length() > 0 && accessToken.length() > 0 && refreshToken.length() >0 && expiresDate != null) {
            SharedPreferences.Editor editor = prefs_loginAuth.edit();
            String encMID;
            String encAccessToken;
            String encRefreshToken;
        
            // All three values are encrypted before any putString, so an encryption failure stages
            // nothing and the commit in the catch leaves the stored login as it was. Each value's
            // preference name is also the first AES128 argument, and the getters decrypt with that
            // same name, so the two must change together.
            try {
                encMID = com.linecorp.game.authadapter.android.util.AES128.encrypt("MID", mid);
                encAccessToken = com.linecorp.game.authadapter.android.util.AES128.encrypt("accessToken", accessToken);
                encRefreshToken = com.linecorp.game.authadapter.android.util.AES128.encrypt("refreshToken", refreshToken);
                Log.d(TAG, ""+encMID + ", " + encAccessToken + ", " + encRefreshToken);
                
                editor.putString("MID", encMID);
                editor.putString("accessToken", encAccessToken);
                editor.putString("refreshToken", encRefreshToken);
                
                bRet = true;
            } catch (Exception e) {
                Log.e(TAG, "Could not store auth info. e:"+e.toString());
                bRet = false;
                editor.commit();
                return bRet;
            }
            
            // The expiry is stored as epoch milliseconds only after encryption has succeeded. A
            // single commit then writes the three tokens and the expiry together.
            editor.putLong("expiresDate", expiresDate.getTime());
            editor.commit();

        }

    return bRet;
    }
    
    /**
     * 로그인 정보를 Manager쪽에 전달 <br>
     * Manager는 해당 정보를 로컬에 암호화한 상태로 저장 
     * @param input AuthInfo class Object
     */
    public boolean setAuthInfo(AuthInfo input) {
        Log.d(TAG, "is called. input:"+input);
        
        boolean bRet = false;
        
        // Same storage rules as the four-argument overload, except that only a null AuthInfo is
        // rejected; its fields are not checked for emptiness here.
        if ( input != null ) {
            SharedPreferences.Editor editor = prefs_loginAuth.edit();
            String encMID;
            String encAccessToken;
            String encRefreshToken;

            try {
                encMID = com.linecorp.game.authadapter.android.util.AES128.encrypt("MID", input.getMid());
                encAccessToken = com.linecorp.game.authadapter.android.util.AES128.encrypt("accessToken", input.getAccessToken());
                encRefreshToken = com.linecorp.game.authadapter.android.util.AES128.encrypt("refreshToken", input.getRefreshToken());
                Log.d(TAG, ""+encMID + ", " + encAccessToken + ", " + encRefreshToken);
                
                editor.putString("MID", encMID);
                editor.putString("accessToken", encAccessToken);
                editor.putString("refreshToken", encRefreshToken);
                
                bRet = true;
            } catch (Exception e) {
                Log.e(TAG, "Could not store auth info. e:"+e.toString());
                bRet = false;
                editor.commit();
                return bRet;
            }
            
            // AuthInfo already carries the expiry as a long in milliseconds, which getExpiresDate
            // reads back.
            editor.putLong("expiresDate", input.getExpiresDate());
            editor.commit();

        }

    return bRet;
    }



    
    /**
     * 로그인 여부 반환<br>
     * MID에 t로 시작하는 값이 있는 경우 게스트 로그인, 아닌 경우 라인 로그인으로 구분하여 게스트로그인과 라인 로그인 시를 식별  
     * @return 로그인 상태 값 - NONE(0), LINE(1), GUEST(2) 로 반환
     */
    public int getAuthorizationState() {
        // The result depends only on the stored MID. It is 0 when none is stored (also after
        // resetStoredAuthInfo) or when the value cannot be decrypted, and 1 or 2 otherwise. verify
        // and getMergeData send nothing while this returns 0.
        String encMID = prefs_loginAuth.getString("MID", "");
        int nRet = 0;
        
        if ( encMID.length() > 0 ) {
            String decMID = "";
            
            try {
                decMID = com.linecorp.game.authadapter.android.util.AES128.decrypt("MID", encMID);
            } catch (Exception e) {
                nRet = 0;
                e.printStackTrace();
                return nRet;
            }
            
            // Classification is a plain prefix test on the decrypted MID. For example "t42" gives
            // 2 and "u42" gives 1; an empty decrypted value also gives 1.
            if ( decMID.startsWith("t") ) {
                nRet = 2;
            } else {
                nRet = 1;
            }
        }
        
        return nRet;
    }
    
    /** 로그인 상태를 String으로 변환 */
    public String getStrAuthorizationState() {
        String strRet = "";
        // Any state other than 1 or 2, including 0, maps to NONE.
        int nState = getAuthorizationState();
        
        switch ( nState ) {
            case 1:
                strRet = "LINE";
                break;
                
            case 2:
                strRet = "GUEST";
                break;

            default:
                strRet = "NONE";
                break;
        }
        return strRet;
    }
    
    /**
     * 저장된 AccessToken 정보를 반환 <br>
     * Manager의 PREFERENCE에 저장된 값(암호화 상태)을 Decrypt 하여 반환한다.   
     * @return 저장된 AccessToken 정보 - 없을 경우 "" 반환
     */
    public String getAccessToken() {
        // An absent value and a decryption failure both give an empty string, so callers cannot
        // tell them apart. makeReqMergeData sends this value as the channel token header for
        // profile and friend requests.
        String encAccessToken = prefs_loginAuth.getString("accessToken", "");
        String decAccessToken = "";
        
        try {
            if ( encAccessToken.length() > 0 ) {
                decAccessToken = com.linecorp.game.authadapter.android.util.AES128.decrypt("accessToken", encAccessToken);
            } else {
                decAccessToken = "";
            }
            return decAccessToken;
        } catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:"+e.toString());
        }
        
        return "";
    }
    
    /**
     * 저장된 MID 정보를 반환 <br>
     * Manager의 PREFERENCE에 저장된 값(암호화 상태)을 Decrypt 하여 반환한다.   
     * @return 저장된 MID 정보(아이디) - 없을 경우 "" 반환
     */
    public String getMID() {
        // Same pattern as getAccessToken, decrypting with the MID name that setAuthInfo used when
        // storing the value.
        String encMID = prefs_loginAuth.getString("MID", "");
        String decMID = "";
        
        try {
            if ( encMID.length() > 0 ) {
                decMID = com.linecorp.game.authadapter.android.util.AES128.decrypt("MID", encMID);
            } else {
                decMID = "";
            }
            return decMID;
        } catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:"+e.toString());
        }
        
        return "";
    }
    
    /**
     * 저장된 RefreshToken 정보를 반환 <br>
     * Manager의 PREFERENCE에 저장된 값(암호화 상태)을 Decrypt 하여 반환한다.
     * @return 저장된 RefreshToken 정보 - 없을 경우 "" 반환
     */
    public String getRefreshToken() {
        // Same pattern as getAccessToken, using the refreshToken name as the AES128 key argument.
        String encRefreshToken = prefs_loginAuth.getString("refreshToken", "");
        String decRefreshToken = "";
        
        try {
            if ( encRefreshToken.length() > 0 ) {
                decRefreshToken = com.linecorp.game.authadapter.android.util.AES128.decrypt("refreshToken", encRefreshToken);
            } else {
                decRefreshToken = "";
            }
            return decRefreshToken;
        } catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:"+e.toString());
        }
        
        return "";
    }
    
    /**
     * 로컬에 저장된 expiresDate 반환
     * @return expiresDate.getTime() 값 반환
     */
    public long getExpiresDate() {   
         // Returns 0 when nothing was stored or after resetStoredAuthInfo; checkExpiresDate treats
         // 0 as already expired.
         return prefs_loginAuth.getLong("expiresDate", 0);
    }
    
    /**
     * 현재 로컬에 저장되어 있는 AuthInfo를 초기화 한다.
     */
    public void resetStoredAuthInfo() {
        Log.d(TAG, "is called.");
        // Values are overwritten with empty strings and 0 rather than removed. The getters treat a
        // zero-length value as absent, so the state becomes 0 and checkExpiresDate returns true.
        // Cached merge data in the second store is left untouched.
        SharedPreferences.Editor editor = prefs_loginAuth.edit();
        editor.putString("MID", "");
        editor.putString("accessToken", "");
        editor.putString("refreshToken", "");
        editor.putLong("expiresDate", 0);
        editor.commit();
        
        Log.d(TAG, "is finished.");
    }
    
    /**
     * accessToken 갱신이 필요한지 확인
     * @return AccessToken의 만료시간이 2시간 이하로 남았을 경우 true / 아닐 경우 false
     */
    private static final int REFRESH_TIME_THRESHOLD = 2; //갱신 필요 여부를 판단하는 기준 시간(시간 단위)
    /**
     * Compares the stored expiry with the device clock against a threshold of 1000*60*60*2 =
     * 7,200,000 ms. Example: an expiry 90 minutes ahead gives a difference of 5,400,000, which is
     * within the threshold, so the result is true. An expiry 3 hours ahead gives 10,800,000 and
     * false. A past or missing expiry gives a negative difference and true.
     */
    public boolean checkExpiresDate(){
        
        Log.d(TAG, "is called");

        Date dateNow = new Date(System.currentTimeMillis());
        Date dateExpiresDate = new Date(getExpiresDate());
        Log.d(TAG, "Current date:"+dateNow.toString()+", expires date:"+dateExpiresDate.toString());
        
        Long ldiff = dateExpiresDate.getTime() - dateNow.getTime();
        Boolean retBoolean = false;
        if(ldiff <= (1000*60*60*REFRESH_TIME_THRESHOLD)){
            Log.d(TAG, "Need to refresh!!! now:"+dateNow.getTime()+", expires:"+dateExpiresDate.getTime()+", ldiff:"+ldiff);
            retBoolean = true;
        }
        
        Log.d(TAG, "return value is :"+retBoolean);
        Log.d(TAG, "is finished");
        
        return retBoolean;
    }
    
    //=========================================================================================
    //-----------------------------------
    // Verify용 Encrypt 함수
    //-----------------------------------
    /**
     * Verify 로그인 시 요구되는 MID, AccessToken 정보를 AppId로부터 만든 키로 AES 암호화하여 hex 문자열로 반환 받는다.
     * @param appId 키 생성에 사용할 AppId
     * @return 암호화된 hex 문자열
     */
    public String getEncryptVerifyInfo(String appId) {
        // Builds the verify payload. It decrypts the stored MID and access token, joins them as
        // "mid,token", encrypts the UTF-8 bytes with a 16-character key derived from appId, and
        // hex-encodes the result. verify puts the return value in the request's reqStr field.
        Log.d(TAG, "is called. appId:"+appId);
        
        String strBase = "";
        String decMID = "";
        String decAccessToken = "";
        
        try {
            String encMID = prefs_loginAuth.getString("MID", "");
            String encAccessToken = prefs_loginAuth.getString("accessToken", "");
            
            // A missing MID or token stays empty, so with nothing stored the plaintext is just
            // ",".
            if ( encMID.length() > 0 ) {
                decMID = com.linecorp.game.authadapter.android.util.AES128.decrypt("MID", encMID);
            }
            if ( encAccessToken.length() > 0 ) {
                decAccessToken = com.linecorp.game.authadapter.android.util.AES128.decrypt("accessToken", encAccessToken);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not decrypt data. e:"+e.toString());
            // A stored value that fails to decrypt ends the method with an empty string rather
            // than encrypting partial data.
            return "";
        }
        
        /* MID, AccessToken을 ','로 연결하여 하나의 문자열로 만들어 암호화한다. */
        strBase += decMID + "," + decAccessToken;
        
        // The AES key comes only from appId, so whoever decrypts the payload must derive the same
        // key from the same appId.
        String key = generate16byteKey(appId);
        Log.d(TAG, "key:"+key);
        
        byte [] encrypted = null;
        
        try {
            // AES needs a 16, 24 or 32 byte key. generate16byteKey yields 16 characters, which are
            // 16 UTF-8 bytes only when they are ASCII. Other lengths make init throw
            // InvalidKeyException, which is caught below.
            SecretKeySpec skey = new SecretKeySpec(key.getBytes("UTF-8"),"AES");
            Cipher cipher = Cipher.getInstance("AES");
            
            if( cipher!=null ){
                cipher.init(Cipher.ENCRYPT_MODE, skey);
                encrypted = cipher.doFinal(strBase.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "UnsupportedEncodingException. e:"+e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.e(TAG, "NoSuchAlgorithmException. e:"+e.toString());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            Log.e(TAG, "NoSuchPaddingException. e:"+e.toString());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            Log.e(TAG, "IllegalBlockSizeException. e:"+e.toString());
        } catch (BadPaddingException e) {
            e.printStackTrace();
            Log.e(TAG, "BadPaddingException. e:"+e.toString());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            Log.e(TAG, "InvalidKeyException. e:"+e.toString());
        }
        
        // Each crypto exception above is only logged and leaves encrypted null, and byteArrayToHex
        // then returns null. This method can therefore return null, besides the empty string from
        // the decryption failure path.
        String strReturn = byteArrayToHex(encrypted);
        
        Log.d(TAG, "is finished");
        
        return strReturn;
    }
    
    /** 16byte로 키를 생성 */
    private String generate16byteKey(String key) {
        // Short keys are repeated and then cut to exactly 16 characters. Example "abcde" (length
        // 5): 16 / 5 = 3 copies give "abcdeabcdeabcde", then 16 % 5 = 1 character "a" is appended,
        // for 16 in all. An 8-character key is copied twice and nothing is appended. Longer keys
        // keep their first 16 characters. An empty key reaches 16 / 0 and throws
        // ArithmeticException.
        if(key.length() < 16){
            StringBuilder rtn = new StringBuilder();
            for (int i = 0; i < 16 / key.length(); i++) {
                rtn.append(key);
            }
            rtn.append(key.subSequence(0, 16 % key.length()));
            return rtn.toString();
        }else{
            return key.substring(0,16);
        }
    }
    
    /** byte 배열을 hex string으로 변환한다 */
    private static String byteArrayToHex(byte[] ba) {
        // Returns null, not an empty string, for a null or empty array. Otherwise it gives two
        // lowercase hex digits per byte, so the result is twice the array length.
        if(ba == null || ba.length==0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(ba.length*2);
        String hexNumber;
        for (int x=0; x < ba.length;x++) {
            // 0xff와 AND연산 하여 부호 없는 값의 hex값을 추출
            hexNumber = "0" +Integer.toHexString(0xff & ba[x]);
            // Prefixing "0" and keeping the last two characters pads single digits. Byte 0x0A
            // gives "a", then "0a". Byte -1 masks to 255, gives "ff", then "0ff", of which the
            // last two characters are "ff".
            sb.append(hexNumber.substring(hexNumber.length()-2));
        }
        return sb.toString();
    }
    
    //=========================================================================================
    //-----------------------------------
    // Server Communication 함수
    //-----------------------------------
    /**
     * Verify 기능
     * @param serverUrl Verify 서버 주소
     * @param connectionTimeout Timeout
     * @param listener AuthAdapterCore 이벤트를 전달받을 AuthAdapterCoreListener 객체
     */
    public void verify(String serverUrl, int connectionTimeout, AuthAdapterCoreListener listener) {
        Log.d(TAG, "is called. serverUrl:" + serverUrl + ", connectionTimeout:"+connectionTimeout);
        
        // Listener rule shared with getMergeData. With no listener at all the call only logs and
        // returns without any callback. A non-null argument replaces the stored field, and a null
        // argument keeps the stored one; every result below goes through the field.
        if ( listener == null && authAdapterCoreListener == null ) {
            Log.e(TAG, "You should register Listener!");
        } else {
            if ( listener == null && authAdapterCoreListener != null ) {
                Log.d(TAG, "Use old listener. authAdapterCoreListener:"+authAdapterCoreListener);
            } else {
                Log.d(TAG, "Exchanged. listener:"+listener);
                authAdapterCoreListener = listener;
            }
            
            if ( serverUrl != null && serverUrl.length() > 0 ) {
                //-----------------------------------
                // 로그인 여부 체크
                //-----------------------------------
                if ( getAuthorizationState() == 0 ) {
                    Log.e(TAG, "You should do login first!");
                    // Without a stored MID the request is not sent. The listener gets 131091
                    // synchronously, before this method returns.
                    authAdapterCoreListener.onAuthAdapterAsyncComplete(131091L, "Invalid logged state.", "");
                } else {
                    //-----------------------------------
                    // 서버 통신 부분
                    //-----------------------------------
                    serverCommunicator.setServerInfo(serverUrl, connectionTimeout);
                    //-----------------------------------
                    // 서버 인증 부분 : verify 만 인증 불필요하므로 별도로 따로 구성한다(do not use isIncludeVerify)
                    //-----------------------------------
                     boolean isHttps = false;
                    //-----------------------------------
                    // HTTP HEADER 구성
                    //-----------------------------------
                    HttpReqParams httpReqParams = new HttpReqParams();
                    // Only a JSON content type is set. Unlike merge requests, verify sends no game
                    // token header, because getting that token is what verify does.
                    Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵
                    headers.put("Content-Type", "application/json");//Json기반 Request를 할 때는 Content-Type을 설정하기 바람.
                    httpReqParams.setHeaders(headers);
                    Log.d(TAG, "appId:"+appId+", hasGameToken:"+(gameToken != null && gameToken.length() > 0));
                    
                    //-----------------------------------
                    // HTTP BODY 구성
                    //-----------------------------------
                    //각 API마다 바디 파라메터 방식이 틀릴 수 있으므로 직접 주석을 참조하여 구성하기 바람.(해당 API의 주석을 확인한다.)
                    String txid = String.valueOf(new Random().nextLong());
                    ReqVerifyData reqVerifyData = new ReqVerifyData();
                    // txid, a random long in decimal text, travels in the body and is also passed
                    // to doLoginVerify, so the callback can compare it with the value the server
                    // echoes.
                    reqVerifyData.setTxid(txid);
                    reqVerifyData.setAppId(appId);
                    reqVerifyData.setCountryCode(countryCode);
                    reqVerifyData.setAcceptLanguage(acceptLanguage);
                    // reqStr carries the encrypted, hex-encoded MID and access token. appId,
                    // countryCode and acceptLanguage come from the values given to createInstance.
                    reqVerifyData.setReqStr(getEncryptVerifyInfo(appId));

                    String paramBody = gson.toJson(reqVerifyData);
                    Log.d(TAG, "paramBody:"+paramBody);
                    
                    httpReqParams.setEntity(paramBody);

                    // The result arrives later through the callback. The callback reads the
                    // authAdapterCoreListener field when it runs, so if a later verify or
                    // getMergeData call replaces the listener before the response arrives, that
                    // new listener receives this result.
                    serverCommunicator.doLoginVerify(isHttps, txid, httpReqParams,  
                            new ServerCommunicator.Listener() {
                                @Override
                                public void onResultServer(String txid, HttpResData httpResData, int Code, Exception e) {
                                    Log.d(TAG, "txid:"+txid+", code:"+Code+", e:"+e);
                                    
                                    if ( 200 == Code ) {
                                        if ( httpResData != null ) {
                                            Log.d(TAG, "received body:"+httpResData.getResBody());
                                            if ( httpResData.getResBody() == null ) {
                                                Log.e(TAG, "HTTP_OK, but received httpResData.getResBody() is :" + httpResData.getResBody());
                                                authAdapterCoreListener.onAuthAdapterAsyncComplete(131089L, "Received an empty response body(is null).", "");
                                            }else {
                                                // ResGetVerify is parsed without its type argument,
                                                // so getData holds Gson's generic map form rather
                                                // than a VerifyData.
                                                ResGetVerify<?> resGetVerify = gson.fromJson(httpResData.getResBody(), ResGetVerify.class);
                                                if ( txid != null ) {
                                                    // A mismatch between the sent and echoed txid is
                                                    // only logged; the response is still processed.
                                                    if ( txid.equals(resGetVerify.getTxid()) ) {
                                                        Log.d(TAG, "txid is same. txid:"+txid);
                                                    } else {
                                                        Log.e(TAG, "txid is NOT same. txid:"+txid+", resTxid:"+resGetVerify.getTxid());
                                                    }
                                                    // Status 0 with data counts as success. Status 0
                                                    // without data reports 131089. Any other status is
                                                    // passed on with the server's message and an empty
                                                    // token.
                                                    if ( resGetVerify.getStatusCode() == 0 && resGetVerify.getData() != null ) {
                                                        Log.d(TAG, "doLoginVerify is successed. txid:"+txid);
                                                        
                                                        // Serialising data back to JSON and parsing it as
                                                        // VerifyData turns the generic map into the typed
                                                        // object.
                                                        VerifyData verifyData = gson.fromJson( gson.toJson(resGetVerify.getData()).toString(), VerifyData.class);
                                                        
                                                        // The token is kept in memory only, not in
                                                        // preferences. In a new instance getGameToken
                                                        // returns empty until verify, or a merge with the
                                                        // verify entry, runs again.
                                                        gameToken = verifyData.getGameToken();
                                                        authAdapterCoreListener.onAuthAdapterAsyncComplete(resGetVerify.getStatusCode(), resGetVerify.getStatusMessage(), verifyData.getGameToken());
                                                        
                                                    } else if ( resGetVerify.getStatusCode() == 0 && resGetVerify.getData() == null ){
                                                        Log.e(TAG, "doLoginVerify data is null. txid:"+txid);
                                                        authAdapterCoreListener.onAuthAdapterAsyncComplete(131089L, "Received an empty data.", "");
                                                    } else {
                                                        Log.e(TAG, "verify server error. resGetVerify.getStatusCode():"+resGetVerify.getStatusCode());
                                                        authAdapterCoreListener.onAuthAdapterAsyncComplete(resGetVerify.getStatusCode(), resGetVerify.getStatusMessage(), "");
                                                    }
                                                } else {
                                                    // When the callback's txid is null the response is
                                                    // not examined and the listener is not called.
                                                    Log.e(TAG, "txid is null. txid:"+txid);
                                                }  
                                            }
                                        } else {
                                            Log.e(TAG, "HTTP_OK, but received httpResData is :" + httpResData);
                                            authAdapterCoreListener.onAuthAdapterAsyncComplete(131089L, "Received an empty response data.", "");
                                        }
                                    } else {
                                        // On a non-200 code the listener gets the HTTP code
                                        // itself. With response data the message is the body, plus
                                        // the exception text after a newline when there is one;
                                        // without response data it is only the exception text, or
                                        // an empty message.
                                        if ( httpResData != null ) {
                                            Log.d(TAG, "HTTP_NOT_OK, received httpResData.body:"+httpResData.getResBody());
                                            
                                            String retMessage = httpResData.getResBody();
                                            if ( e != null ) {
                                                Log.e(TAG, "HTTP_NOT_OK, received e:"+e.toString());
                                                retMessage += "\n" + e.toString();
                                            }

                                            authAdapterCoreListener.onAuthAdapterAsyncComplete(Code, retMessage, "");
                                        } else {
                                            if ( e != null ) {
                                                authAdapterCoreListener.onAuthAdapterAsyncComplete(Code, e.toString(), "");
                                            } else {
                                                authAdapterCoreListener.onAuthAdapterAsyncComplete(Code, "", "");
                                            }
                                        }
                                    }
                                }
                            });
                    Log.d(TAG, "is finished.");
                }
            } else {
                Log.e(TAG, "You should check your input parameter! serverUrl:" + serverUrl + ".");
                // An empty or null server URL is reported as 131088. The listener has already been
                // chosen, so this callback goes to the current field value.
                authAdapterCoreListener.onAuthAdapterAsyncComplete(131088L, "Invalid parameter.", "");
            }
        }
    }
    
    /** Verify 기능의 결과값으로 받은 gameToken을 반환한다. */
    public String getGameToken() {
        // Empty until a verify succeeds. A merge containing verify that returns a gameToken header
        // also replaces it.
        return gameToken;
    }

    
    /**
     * MergeData 생성<br>
     * 전달받은 merge 요청을 다시 구성하여 서버에 요청함<br>
     * apiPath 정보를 이용하여 getScore, getScoreS, verify등의 명령어를 url형태로 변경 <br>
     * @param serverUrl Verify 서버 주소
     * @param connectionTimeout Timeout
     * @param txid 전달받은 tx id 값을 세팅
     * @param inMap 요청받은 API Keyset의 정보를 전달
     * @param listener AuthAdapterCore 이벤트를 전달받을 AuthAdapterCoreListener 객체
     */
    public void getMergeData(String serverUrl, int connectionTimeout, String txid, Map<String,Object> inMap, AuthAdapterCoreListener listener) {
        Log.d(TAG, "is called. serverUrl:" + serverUrl + ", connectionTimeout:"+connectionTimeout );

        // Same listener selection as verify. Results from getDataApi are also delivered through
        // the field rather than through the argument passed on to it.
        if ( listener == null && authAdapterCoreListener == null ) {
            Log.e(TAG, "You should register Listener!");
        } else {
            if ( listener == null && authAdapterCoreListener != null ) {
                Log.d(TAG, "Use old listener. authAdapterCoreListener:"+authAdapterCoreListener);
            } else {
                Log.d(TAG, "Exchanged. listener:"+listener);
                authAdapterCoreListener = listener;
            }
            
            // A null inMap fails this check and gets 131088. An empty one passes here and, after
            // the login check, is rejected below with the same code.
            if ( serverUrl != null && serverUrl.length() > 0 && inMap != null ) {
                //-----------------------------------
                // 로그인 여부 체크
                //-----------------------------------
                if ( getAuthorizationState() == 0 ) {
                    Log.e(TAG, "You should do login first!");
                    authAdapterCoreListener.onMergeAsyncComplete(131091L, "Invalid logged state.", txid, "");
                } else if ( inMap != null && inMap.isEmpty() ) {
                    Log.e(TAG, "You should check your input parameter!");
                    authAdapterCoreListener.onMergeAsyncComplete(131088L, "Invalid parameter.", txid, "");
                } else {
                    //-----------------------------------
                    // 서버 통신 부분
                    //-----------------------------------
                    serverCommunicator.setServerInfo(serverUrl, connectionTimeout);
                    //-----------------------------------
                    // 요청 데이터 구성
                    //-----------------------------------
                    Map<String, MergeData> reqMergeData = makeReqMergeData(serverUrl, inMap);
                    //-----------------------------------
                    // get 메소드 중에서 verify 포함여부 체크
                    //-----------------------------------
                    boolean isIncludeVerify = checkIsIncludeVerify(reqMergeData.keySet());
                    //-----------------------------------
                    // HTTP HEADER 구성
                    //-----------------------------------
                    HttpReqParams httpReqParams = makeHttpReqParams(txid, isIncludeVerify, reqMergeData);
                    boolean isHttps = false;
                    //-----------------------------------
                    // 서버 쪽에 API요청
                    //-----------------------------------
                    getDataApi(isHttps,  txid,  isIncludeVerify,  httpReqParams, listener);
                }
            } else {
                Log.e(TAG, "You should check your input parameter! serverUrl:" + serverUrl + "., inMap is null.");
                authAdapterCoreListener.onMergeAsyncComplete(131088L, "Invalid parameter.", txid, "");
            }
        }
    }


    /**
     * Finds a verify entry by comparing each merge key with the verify API path. Because
     * makeReqMergeData keys entries by API path, this is true only when inMap had a "verify" key.
     * The flag decides whether the request needs a game token and whether the reply's gameToken
     * header and rankData are processed.
     */
    private boolean checkIsIncludeVerify(java.util.Set<String> keySet) {
        boolean ret = false;
        for ( String key : keySet ) {
            if (AuthAdapterConstants.apiPath.get("verify").equals(key)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    
    /**
     * Turns each logical request name in inMap into a MergeData keyed by its API path from
     * AuthAdapterConstants.apiPath. A branch runs only when the value has the expected type. A key
     * whose value matches no branch still gets an entry, holding a MergeData with no method,
     * headers or body set.
     */
    private Map<String, MergeData> makeReqMergeData(String serverUrl, Map<String,Object> inMap ) {
        Log.d(TAG, "is called. inMap:"+inMap);
        Map<String, MergeData> reqMergeData = new HashMap<String, MergeData>();
        
        // strContentId is reset for each key, so only a present-meta entry gets a suffix on its
        // path.
        for ( String reqKey : inMap.keySet() ) {
            String strContentId = "";
            MergeData eachReqData = new MergeData();
            
            Log.d(TAG, "reqKey :" + reqKey + ", apiPath:"+AuthAdapterConstants.apiPath.get(reqKey));
            
            // The POST entries (verify, getScore, getScores, getPrevScores and getRankingMeta)
            // carry the request object as a JSON object body, built by a serialise-then-parse
            // round trip, plus a JSON content type header.
            if ( "verify".equals(reqKey) && inMap.get(reqKey) instanceof ReqVerifyData ) {
                Log.d(TAG, "verify :" + inMap.get(reqKey));
                
                String strJson;
                strJson = gson.toJson( inMap.get(reqKey) );
                Log.d(TAG, "body strJson:" + strJson);
                eachReqData.setBody(gson.fromJson(strJson, JsonObject.class));
                eachReqData.setMethod("POST");
                
                Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵
                 headers.put("Content-Type", "application/json");

                strJson = gson.toJson( headers );
                Log.d(TAG, "headers strJson:" + strJson);
                eachReqData.setHeaders(gson.fromJson(strJson, JsonObject.class));

                
            }
            // getScore expects a ReqGetScore. getScores and getPrevScores below both expect
            // ReqGetScores and differ only in the path they are keyed by.
            if ( "getScore".equals(reqKey) && inMap.get(reqKey) instanceof ReqGetScore ) {
                ReqGetScore reqScore = (ReqGetScore)inMap.get(reqKey);
                
                Log.d(TAG, "getScores :" + inMap.get(reqKey));
                
                String strJson;
                strJson = gson.toJson( reqScore );
                Log.d(TAG, "body strJson:" + strJson);
                eachReqData.setBody(gson.fromJson(strJson, JsonObject.class));
                eachReqData.setMethod("POST");
                
                Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵
                headers.put("Content-Type", "application/json");

                strJson = gson.toJson( headers );
                Log.d(TAG, "headers strJson:" + strJson);
                eachReqData.setHeaders(gson.fromJson(strJson, JsonObject.class));
            }
            if ( "getScores".equals(reqKey) && inMap.get(reqKey) instanceof ReqGetScores ) {
                ReqGetScores reqScores = (ReqGetScores)inMap.get(reqKey);
                
                Log.d(TAG, "getScores :" + inMap.get(reqKey));
                
                String strJson;
                strJson = gson.toJson( reqScores );
                Log.d(TAG, "body strJson:" + strJson);
                eachReqData.setBody(gson.fromJson(strJson, JsonObject.class));
                eachReqData.setMethod("POST");
                
                Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵
                headers.put("Content-Type", "application/json");
                
                strJson = gson.toJson( headers );
                Log.d(TAG, "headers strJson:" + strJson);
                eachReqData.setHeaders(gson.fromJson(strJson, JsonObject.class));
            }
            if ( "getPrevScores".equals(reqKey) && inMap.get(reqKey) instanceof ReqGetScores ) {
                ReqGetScores reqScores = (ReqGetScores)inMap.get(reqKey);
                
                Log.d(TAG, "getPrevScores :" + inMap.get(reqKey));
                
                String strJson;
                strJson = gson.toJson( reqScores );
                Log.d(TAG, "body strJson:" + strJson);
                eachReqData.setBody(gson.fromJson(strJson, JsonObject.class));
                eachReqData.setMethod("POST");
                
                Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵
                headers.put("Content-Type", "application/json");
                
                strJson = gson.toJson( headers );
                Log.d(TAG, "headers strJson:" + strJson);
                eachReqData.setHeaders(gson.fromJson(strJson, JsonObject.class));
            }
            // Any ReqBase value is accepted here, and all of its serialised fields become the
            // body.
            if ( "getRankingMeta".equals(reqKey) && inMap.get(reqKey) instanceof ReqBase ) {
                Log.d(TAG, "getRankingMeta :" + inMap.get(reqKey));
                
                String strJson;
                strJson = gson.toJson( inMap.get(reqKey) );
                Log.d(TAG, "body strJson:" + strJson);
                eachReqData.setBody(gson.fromJson(strJson, JsonObject.class));
                eachReqData.setMethod("POST");
                
                Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵
                headers.put("Content-Type", "application/json");
                
                strJson = gson.toJson( headers );
                Log.d(TAG, "headers strJson:" + strJson);
                eachReqData.setHeaders(gson.fromJson(strJson, JsonObject.class));
            }
            // The String value is only compared with the stored token for logging. The header sent
            // below always carries getAccessToken, whatever string was passed.
            if ( "getProfile".equals(reqKey) && inMap.get(reqKey) instanceof String ) {
                Log.d(TAG, "getProfile :" + inMap.get(reqKey));
                
                String strJson;
                strJson = String.valueOf(inMap.get(reqKey));
                
                String inputAccessToken = strJson;
                if ( inputAccessToken == null || inputAccessToken.length() == 0 ){
                    Log.d(TAG, "inputAccessToken is empty!");
                }
                else{
                    if ( inputAccessToken.equals(getAccessToken()) ) {
                        Log.d(TAG, "inputAccessToken is same with the saved token.");
                    }
                }

                // A GET with no body and no query string.
                eachReqData.setMethod("GET");
                
                Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵
                headers.put("X-Line-ChannelToken", getAccessToken());
                
                strJson = gson.toJson( headers );
                Log.d(TAG, "headers keys:" + headers.keySet());
                eachReqData.setHeaders(gson.fromJson(strJson, JsonObject.class));
            }
            // Friend lists are sent as a GET whose query string comes from the request object's
            // fields. The object is serialised to JSON, read back as a flat Map<String,String>,
            // then passed to HttpUtils.makeParamString.
            if ( "getFriends".equals(reqKey) && inMap.get(reqKey) instanceof ReqGetFriends ) {
                Log.d(TAG, "getFriends :" + inMap.get(reqKey));
                
                ReqGetFriends reqGetFriends = (ReqGetFriends)inMap.get(reqKey);
                
                java.lang.reflect.Type collectionType = new TypeToken<Map<String,String>>(){}.getType();
                Map<String, String> paramMap = gson.fromJson( gson.toJson(reqGetFriends), collectionType);
                Log.d(TAG, "paramMap :" + paramMap);
                eachReqData.setQueries(HttpUtils.makeParamString(paramMap));
                eachReqData.setMethod("GET");
                
                Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵
                // The same channel token header as getProfile, taken from the stored access token.
                headers.put("X-Line-ChannelToken", getAccessToken());
                
                String strJson = gson.toJson( headers );
                Log.d(TAG, "headers keys:" + headers.keySet());
                eachReqData.setHeaders(gson.fromJson(strJson, JsonObject.class));
            }
            // Handled exactly like getFriends; only the API path key differs.
            if ( "getChannelFriends".equals(reqKey) && inMap.get(reqKey) instanceof ReqGetFriends ) {
                Log.d(TAG, "getChannelFriends :" + inMap.get(reqKey));
                
                ReqGetFriends reqGetChannelFriends = (ReqGetFriends)inMap.get(reqKey);
                
                java.lang.reflect.Type collectionType = new TypeToken<Map<String,String>>(){}.getType();
                Map<String, String> paramMap = gson.fromJson( gson.toJson(reqGetChannelFriends), collectionType);
                Log.d(TAG, "paramMap :" + paramMap);
                eachReqData.setQueries(HttpUtils.makeParamString(paramMap));
                eachReqData.setMethod("GET");
                
                Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵
                headers.put("X-Line-ChannelToken", getAccessToken());
                
                String strJson = gson.toJson( headers );
                Log.d(TAG, "headers keys:" + headers.keySet());
                eachReqData.setHeaders(gson.fromJson(strJson, JsonObject.class));
            }
            // Present metadata is a GET whose request details travel in request headers rather
            // than in a body. The content id, or "@all" when none is given, is appended to the
            // path key.
            if ( "getPresentMeta".equals(reqKey) && inMap.get(reqKey) instanceof ReqPresentMeta ) {
                Log.d(TAG, "getPresentMeta :" + inMap.get(reqKey));
                
                ReqPresentMeta reqPresentMeta = (ReqPresentMeta)inMap.get(reqKey);
                Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵

                // contentId가 없으면 전체(@all)를 요청한다.
                if ( reqPresentMeta.getContentId() != null && reqPresentMeta.getContentId().length() > 0 ) {
                    strContentId = reqPresentMeta.getContentId();
                } else {
                    strContentId = "@all";
                }
                headers.put("X-LGServer-AcceptLanguage", reqPresentMeta.getAcceptLanguage());
                headers.put("X-LGServer-AppId", reqPresentMeta.getAppId());
                headers.put("X-LGServer-CountryCode", reqPresentMeta.getCountryCode());
                headers.put("X-LGServer-RequestID", reqPresentMeta.getTxid());
                
                String strJson = gson.toJson( headers );
                Log.d(TAG, "headers strJson:" + strJson);
                eachReqData.setHeaders(gson.fromJson(strJson, JsonObject.class));
                
                eachReqData.setMethod("GET");
                // An explicit empty query string is set here, while getPendingCount leaves queries
                // unset.
                eachReqData.setQueries("");
            }
            // Uses the same header set as getPresentMeta, built from any ReqBase, with no content
            // id suffix.
            if ( "getPendingCount".equals(reqKey) && inMap.get(reqKey) instanceof ReqBase ) {
                Log.d(TAG, "getPendingCount :" + inMap.get(reqKey));
                
                ReqBase reqBase = (ReqBase)inMap.get(reqKey);
                
                Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵

                headers.put("X-LGServer-AcceptLanguage", reqBase.getAcceptLanguage());
                headers.put("X-LGServer-AppId", reqBase.getAppId());
                headers.put("X-LGServer-CountryCode", reqBase.getCountryCode());
                headers.put("X-LGServer-RequestID", reqBase.getTxid());
                
                String strJson = gson.toJson( headers );
                Log.d(TAG, "header strJson:" + strJson);
                eachReqData.setHeaders(gson.fromJson(strJson, JsonObject.class));
                
                eachReqData.setMethod("GET");
            }
            Log.d(TAG, "set - presentMeta. contentId:"+strContentId);
            // Example: for getPresentMeta with no content id, the key is the present-meta path
            // followed by "@all". For every other key strContentId is empty and the plain path is
            // used. If two inMap keys mapped to the same path, the later put would overwrite the
            // earlier entry.
            if ( strContentId != null && strContentId.length() > 0 ) {
                reqMergeData.put(AuthAdapterConstants.apiPath.get(reqKey)+strContentId, eachReqData);
            } else {
                reqMergeData.put(AuthAdapterConstants.apiPath.get(reqKey), eachReqData);
            }
            
            Log.d(TAG, "set DONE");
        }
        
        Log.d(TAG, "set check:"+gson.toJson(reqMergeData));
        
        return reqMergeData;
    }
    
    /**
     * Wraps the path-keyed map as one JSON body with a JSON content type. The game token header is
     * added only when there is no verify entry.
     */
    private HttpReqParams makeHttpReqParams(String txid, boolean isIncludeVerify, Map<String, MergeData> reqMergeData) {
        Log.d(TAG, "is called. inMap:"+reqMergeData);
        
        HttpReqParams httpReqParams = new HttpReqParams();
        Map<String , String> headers= new HashMap<String , String>();//리퀘스트 헤더에 설정할 설정값들을 담을 맵
        if ( isIncludeVerify == false ) {
            //-----------------------------------
            // GameToken 체크 : merge는 반드시 GameToken이 必
            //-----------------------------------
            if ( gameToken == null || gameToken.length() <= 0 ) {
                Log.e(TAG, " GameToken is null. You should do verifing at once.");
                // Without a stored token the method returns params with neither headers nor entity
                // set, and getMergeData still passes them on to getDataApi.
                return httpReqParams;
            }
            headers.put("X-LGApp-GameToken", gameToken);
        }
        headers.put("Content-Type", "application/json");//Json기반 Request를 할 때는 Content-Type을 설정하기 바람.
        httpReqParams.setHeaders(headers);
        
        // Each MergeData becomes the value under its path key in one JSON object.
        String strJsonBody = gson.toJson( reqMergeData );
        Log.d(TAG, "strJsonBody:"+strJsonBody);
        
        httpReqParams.setEntity(strJsonBody);
        
        return httpReqParams;
    }
    
    /**
     * Sends the merged request and interprets the reply. Every outcome is reported through the
     * authAdapterCoreListener field together with the caller's txid.
     */
    private void getDataApi(boolean isHttps, final String txid, final boolean isIncludeVerify, HttpReqParams httpReqParams, final AuthAdapterCoreListener listener ) {
        Log.d(TAG, ">> isIncludeVerify [0]<<:[" + isIncludeVerify + "], txid:"+txid);
        
        // doMerge sends the single combined request. The callback runs later, so this method
        // returns before any result is known.
        serverCommunicator.doMerge(isHttps, txid, httpReqParams, 
                new ServerCommunicator.Listener() {
                    @Override
                    public void onResultServer(String txid, HttpResData httpResData, int Code, Exception e) {
                        Log.d(TAG, "txid:"+txid+", code:"+Code+", e:"+e);
                                            
                        if ( 200 == Code ) {
                            if ( httpResData != null ) {
                                Log.d(TAG, "received body:"+httpResData.getResBody());
                                if ( httpResData.getResBody() == null ) {
                                    Log.e(TAG, "HTTP_OK, but received httpResData.getResBody() is :" + httpResData.getResBody());
                                    // Failures after an HTTP 200 report 131089 and hand the
                                    // listener the decrypted cache from getMergePrefAll as
                                    // fallback data.
                                    authAdapterCoreListener.onMergeAsyncComplete(131089L, "Received an empty response body(is null). use cached data", txid, getMergePrefAll());
                                } else {
                                    if ( httpResData.getResHeaders() == null ) {
                                        Log.e(TAG, "HTTP_OK, but received httpResData.getResHeaders() is :" + httpResData.getResHeaders());
                                        authAdapterCoreListener.onMergeAsyncComplete(131089L, "Received an empty response header(is null). use cached data", txid, getMergePrefAll());
                                    } else {
                                        Log.d(TAG, "res [0] hasGameToken:"+(gameToken != null && gameToken.length() > 0));
                                        Log.d(TAG, ">> isIncludeVerify [1]<<:[" + isIncludeVerify + "]" );
                                        // With a verify entry, the new game token comes from the
                                        // response header named gameToken, and its first value
                                        // replaces the field. If that header is absent the merge
                                        // is reported as failed with no cached data, and the body
                                        // is not parsed.
                                        if ( isIncludeVerify )
                                        {
                                            List<String> resGameToken = httpResData.getResHeaders().get("gameToken");
                                            if ( resGameToken == null || resGameToken.isEmpty() ) {
                                                authAdapterCoreListener.onMergeAsyncComplete(131089L, "Received an empty gameToken(is null).", txid, "");
                                                return;
                                            } else {
                                                gameToken = resGameToken.get(0);
                                            }
                                        }
                                        Log.d(TAG, "res [1] hasGameToken:"+(gameToken != null && gameToken.length() > 0));
                                         
                                        // isIncludeVerify also switches on the rankData step in
                                        // parseMergeData.
                                        Map<String, Object> retMergeData = parseMergeData(httpResData.getResBody(), isIncludeVerify );
                                        
                                        String retStr = gson.toJson( retMergeData );
                                        // Success is reported before the cache is written.
                                        // SetLocalCacheTask stores each result entry on a
                                        // background thread, so a getMergePrefAll call made inside
                                        // the callback may still return the earlier cache.
                                        authAdapterCoreListener.onMergeAsyncComplete(0L, "Success.", txid, retStr);
                                        new SetLocalCacheTask().execute(retStr);
                                    }
                                }
                            } else {
                                Log.e(TAG, "HTTP_OK, but received httpResData is :" + httpResData);
                                authAdapterCoreListener.onMergeAsyncComplete(131089L, "Received an empty response data. use cached data", txid, getMergePrefAll());
                            }
                        } else {
                            if ( httpResData != null ) {
                                Log.d(TAG, "HTTP_NOT_OK, received httpResData.body:"+httpResData.getResBody());
                                
                                String retMessage = httpResData.getResBody();
                                if ( e != null ) {
                                    Log.e(TAG, "HTTP_NOT_OK, received e:"+e.toString());
                                    retMessage += "\n" + e.toString();
                                }
                                // A non-200 reply with response data falls back to the cache and
                                // appends ". use cached data" to the body text. Without response
                                // data the listener gets the code and an empty data string.
                                authAdapterCoreListener.onMergeAsyncComplete(Code, retMessage+". use cached data", txid, getMergePrefAll());
                                
                            } else {
                                if ( e != null ) {
                                    authAdapterCoreListener.onMergeAsyncComplete(Code, e.toString(), txid, "");
                                } else {
                                    authAdapterCoreListener.onMergeAsyncComplete(Code, "", txid, "");
                                }
                            }
                        }
                    }
                });
            Log.d(TAG, "is finished.");
    }
    
    /**
     * Maps an API path from the response back to the logical request name used as the key in the
     * result map. Unknown paths give an empty string, which parseMergeData drops. The comparisons
     * run in order, so the exact-path branches are checked before the /Present prefix test.
     */
    private String generateKey(String keyString) {
        String key = "";
        
        if ( AuthAdapterConstants.apiPath.get("getScore").equals(keyString) ) {
            key = "getScore";
        } else if ( AuthAdapterConstants.apiPath.get("getScores").equals(keyString) ) {
            key = "getScores";
        } else if ( AuthAdapterConstants.apiPath.get("getPrevScores").equals(keyString) ) {
            key = "getPrevScores";
        } else if ( AuthAdapterConstants.apiPath.get("getRankingMeta").equals(keyString) ) {
            key = "getRankingMeta";
        } else if ( AuthAdapterConstants.apiPath.get("getProfile").equals(keyString) ) {
            key = "getProfile";
        } else if ( AuthAdapterConstants.apiPath.get("getFriends").equals(keyString) ) {
            key = "getFriends";
        } else if ( AuthAdapterConstants.apiPath.get("getChannelFriends").equals(keyString) ) {
            key = "getChannelFriends";
        } else if ( "/Present".equals(keyString.subSequence(0, 8))) {
            // Only the first 22 characters are compared with the present-meta path, so anything
            // after them, such as the content id that makeReqMergeData appends, is ignored. The
            // pending-count path must match in full.
            if ( AuthAdapterConstants.apiPath.get("getPresentMeta").equals(keyString.substring(0, 22)) ) {
                key = "getPresentMeta";
            } else if ( AuthAdapterConstants.apiPath.get("getPendingCount").equals(keyString) ) {
                key = "getPendingCount";
            }
        }
        
        return key;
    }
    
    /**
     * Joins scores with profiles into ranking rows that follow the order of sortedScores. Each
     * score is matched first against friendsList by MID, then against myProfile; scores matching
     * neither are dropped. Any null argument gives an empty list.
     */
    public List<com.linecorp.game.authadapter.android.domain.InnerProfileWithScore> convertToRankingData( InnerProfile myProfile, List<InnerProfile> friendsList, List<InnerScoreWithId> sortedScores ) {
        List<com.linecorp.game.authadapter.android.domain.InnerProfileWithScore> retList;
        if ( myProfile == null || friendsList == null || sortedScores == null ) {
            Log.d(TAG, "Input parameter should be existed.");
            retList = new ArrayList<com.linecorp.game.authadapter.android.domain.InnerProfileWithScore>();
            return retList;
        }
        
        Log.d(TAG, "is called. myProfile:"+myProfile.getDisplayName()+", friendsList:"+friendsList.size()+", sortedScores:"+sortedScores.size() );
        
        retList = new ArrayList<com.linecorp.game.authadapter.android.domain.InnerProfileWithScore>();
        /* 계산 방식.
         * 1. sortedScores의 각 항목의 MID로 friendsList에서 탐색
         * 2. 일치하는 값을 찾을 경우 해당 friendsList의 item을 retList에 추가 + sortedScores 항목의 score 값 입력
         * 3. 일치하는 값을 찾지 못하였고 MID가 myProfile과 같을 경우 myProfile의 정보를 retList에 추가 + sortedScores 항목의 score 값 입력
         * 4. 1.과정 반복 끝
         */
        int cnt = 0;
        // Example: scores [A:50, B:45, me:40], friends [A] and myProfile me give rows A with 50
        // and me with 40; B is skipped. The nested loop makes up to scores times friends
        // comparisons. cnt only numbers log lines.
        for ( InnerScoreWithId eachScore : sortedScores ) {
            boolean isFind = false;
            for ( InnerProfile eachFriend : friendsList ) {
                if ( eachScore.getMid().equals(eachFriend.getMid()) ) {
                    Log.d(TAG, "Find Friend Info!");
                    isFind = true;
                    retList.add( new com.linecorp.game.authadapter.android.domain.InnerProfileWithScore(eachFriend, eachScore.getCurScoreBest()) );
                    break;
                }
            }
            if ( isFind == false ) {
                Log.d(TAG, "NO MATCHING FRIENDS MID!!!");
                // Friends are searched first, so a user who appears among the friends and also
                // equals myProfile is added with the friend's profile.
                if ( eachScore.getMid().equals(myProfile.getMid()) ) {
                    Log.d(TAG, "ADD MYPROFILE TO RANKBOARD INFO!!! REAL");
                    retList.add( new com.linecorp.game.authadapter.android.domain.InnerProfileWithScore(myProfile, eachScore.getCurScoreBest()) );
                } else {
                    Log.d(TAG, "DONT ADD MYPROFILE TO RANKBOARD INFO!!! DUMMY! cnt:"+cnt);
                }
            }
            cnt++;
        }

        Log.d(TAG, "is finished. retList.size:"+retList.size());
        
        return retList;
    }
    
    /**
     * When the merge included verify, this also builds rankData from the parsed getProfile,
     * getChannelFriends and getScores entries. Otherwise it returns the plain parse.
     */
    private Map<String, Object> parseMergeData(String inJsonStr, boolean makeProfileWithScore) {
        Map<String, Object> parseMap;
        
        if ( makeProfileWithScore == false) {
            parseMap = parseMergeData(inJsonStr);
        } else {
            parseMap = parseMergeData(inJsonStr);
            Object profileObj = parseMap.get("getProfile");
            Object channelFriendsObj = parseMap.get("getChannelFriends");
            Object scoresObj = parseMap.get("getScores");

            // rankData is added only when all three entries pass these checks. When one fails, a
            // log line names it and the map is returned without rankData.
            if(  ("[]".equals(profileObj) == false && "{}".equals(profileObj)==false)){
                if(channelFriendsObj != null && ("[]".equals(channelFriendsObj) == false) && ("{}".equals(channelFriendsObj) == false)){
                    if(("[]".equals(scoresObj) == false) && ("{}".equals(scoresObj)==false)){
                        InnerProfile inProfile = gson.fromJson( gson.toJson(profileObj), InnerProfile.class);
                        InnerFriendsList inFriendsList = gson.fromJson( gson.toJson(channelFriendsObj), InnerFriendsList.class);
                        java.lang.reflect.Type ranking_scores = new TypeToken<List<InnerScoreWithId>>(){}.getType();
                        List<InnerScoreWithId> inScoreWithId = gson.fromJson( gson.toJson(scoresObj), ranking_scores);
                        // The parsed objects are converted by a JSON round trip into InnerProfile,
                        // InnerFriendsList and a List<InnerScoreWithId>. The contacts list of the
                        // friends object feeds convertToRankingData.
                        List<com.linecorp.game.authadapter.android.domain.InnerProfileWithScore> rankData = convertToRankingData( inProfile, inFriendsList.getContacts(), inScoreWithId );
                        Log.d(TAG, "rankData size:"+rankData.size());
                        parseMap.put("rankData", rankData);
                    } else {
                        Log.d(TAG, "no scores.");
                    }
                } else {
                    Log.d(TAG, "no channelFriends.");
                }
            } else {
                Log.d(TAG, "no profile.");
            }
            
       
        }
        return parseMap;
    }
    
    
    /**
     * Parses the merge response body, a JSON object keyed by API path whose values are ResMerge
     * envelopes, into a map keyed by logical request name.
     */
    private Map<String, Object> parseMergeData(String inJsonStr) {
        Map<String, Object> retMap = new HashMap<String, Object>();
        
        java.lang.reflect.Type resBodyType = new TypeToken<Map<String,JsonObject>>(){}.getType();
        Map<String,JsonObject> resBody = gson.fromJson(inJsonStr, resBodyType);
        
        ResMerge resMerge;
        
        for ( String eachKey : resBody.keySet() ) {
            Log.d(TAG," eachKey:" + eachKey);
            // Each envelope is parsed as ResMerge. Its data element is parsed again below
            // according to the logical name.
            resMerge = gson.fromJson( resBody.get(eachKey), ResMerge.class);
            Log.d(TAG," resMerge:" + resMerge);
            
            Object extractData = null;
            // The name is looked up before the code check, so failed sub-requests are still stored
            // under their logical name.
            String registKey = generateKey(eachKey);
            // Envelope code 200 selects per-type parsing. Any other code stores an empty
            // JsonObject for that name.
            if ( resMerge.getCode() == 200 ) {
                if ( "getScore".equals( registKey ) ) {
                    Log.d(TAG, "getScore. code:"+resMerge.getCode()+", data:"+resMerge.getData());
                    InnerResGetScore innerResGetScore = gson.fromJson( resMerge.getData(), InnerResGetScore.class );
                    // Inner status codes are rounded before the comparison with 0. A non-zero
                    // status or a null parse leaves extractData null, and that null is still put
                    // into the result map.
                    if ( innerResGetScore!= null && Math.round(innerResGetScore.getStatusCode()) == 0 ) {
                        extractData = innerResGetScore.getData();
                    }
                } else if ( "getScores".equals( registKey ) ) {
                    Log.d(TAG, "getScores. code:"+resMerge.getCode()+", data:"+resMerge.getData());
                    InnerResGetSortedScoresWithId innerResGetSortedScoresWithId = gson.fromJson( resMerge.getData(), InnerResGetSortedScoresWithId.class );
                    if ( innerResGetSortedScoresWithId!= null && Math.round(innerResGetSortedScoresWithId.getStatusCode()) == 0 ) {
                        extractData = innerResGetSortedScoresWithId.getData();
                    }
                } else if ( "getPrevScores".equals( registKey ) ) {
                    Log.d(TAG, "getPrevScores. code:"+resMerge.getCode()+", data:"+resMerge.getData());
                    InnerResGetSortedScoresWithId innerResGetSortedScoresWithId = gson.fromJson( resMerge.getData(), InnerResGetSortedScoresWithId.class );
                    if ( innerResGetSortedScoresWithId!= null && Math.round(innerResGetSortedScoresWithId.getStatusCode()) == 0 ) {
                        extractData = innerResGetSortedScoresWithId.getData();
                    }
                } else if ( "getRankingMeta".equals( registKey ) ) {
                    Log.d(TAG, "getRankingMeta. code:"+resMerge.getCode()+", data:"+resMerge.getData());
                    InnerResGetRankingMetaInfo innerResGetRankingMetaInfo = gson.fromJson( resMerge.getData(), InnerResGetRankingMetaInfo.class );
                    if ( innerResGetRankingMetaInfo!= null && Math.round(innerResGetRankingMetaInfo.getStatusCode()) == 0 ) {
                        Map<String, Object> convertRankingMap = new HashMap<String, Object>();
                        convertRankingMap.put("cacheInterval", innerResGetRankingMetaInfo.getCacheInterval());
                        convertRankingMap.put("data", innerResGetRankingMetaInfo.getData());
                        // Only getData of the ranking meta response is stored as the result for
                        // this name.
                        extractData = innerResGetRankingMetaInfo.getData();
                    }
                } else if ( "getProfile".equals( registKey ) ) {
                    Log.d(TAG, "getProfile. code:"+resMerge.getCode()+", data:"+resMerge.getData());
                    InnerProfile innerProfile = gson.fromJson( resMerge.getData(), InnerProfile.class );
                    // Profile and friend responses have no inner status check; any non-null parse
                    // is stored as it is.
                    if ( innerProfile!= null ) {
                        extractData = innerProfile;
                    }
                } else if ( "getFriends".equals( registKey ) ) {
                    Log.d(TAG, "getFriends. code:"+resMerge.getCode()+", data:"+resMerge.getData());
                    InnerFriendsList innerFriendsList = gson.fromJson( resMerge.getData(), InnerFriendsList.class );
                    if ( innerFriendsList!= null ) {
                        extractData = innerFriendsList;
                    }
                } else if ( "getChannelFriends".equals( registKey ) ) {
                    Log.d(TAG, "getChannelFriends. code:"+resMerge.getCode()+", data:"+resMerge.getData());
                    InnerFriendsList innerFriendsList = gson.fromJson( resMerge.getData(), InnerFriendsList.class );
                    if ( innerFriendsList!= null ) {
                        extractData = innerFriendsList;
                    }
                } else if ( "getPresentMeta".equals( registKey ) ) {
                    Log.d(TAG, "getPresentMeta. code:"+resMerge.getCode()+", data:"+resMerge.getData());
                    // Present metadata is read as a raw InnerResPresentMetaData, so its payload
                    // keeps Gson's generic form.
                    InnerResPresentMetaData<Map<String,String>> innerResPresentMetaData = gson.fromJson( resMerge.getData(), InnerResPresentMetaData.class );
                    if ( innerResPresentMetaData!= null && Math.round(innerResPresentMetaData.getStatusCode()) == 0 ) {
                        extractData = innerResPresentMetaData.getData();
                    }
                } else if ( "getPendingCount".equals( registKey ) ) {
                    Log.d(TAG, "getPendingCount. code:"+resMerge.getCode()+", data:"+resMerge.getData());
                    InnerResPendingCount innerResPendingCount = gson.fromJson( resMerge.getData(), InnerResPendingCount.class );
                    if ( innerResPendingCount!= null && Math.round(innerResPendingCount.getStatusCode()) == 0 ) {
                        extractData = innerResPendingCount.getData();
                    }
                }
            } else {
                // 서버에서 에러가 날 시에는 client에서 빈 Json객체를 받도록 한다.
                extractData = new JsonObject();
            }
            
            Log.d(TAG, "check. registKey:"+registKey+", extractData:"+extractData);
            // Paths that generateKey does not know are dropped here rather than stored under an
            // empty key.
            if ( registKey.length() > 0 ) {
                retMap.put(registKey, extractData);
            }
        }
        
        return retMap;
    }

    /**
     * Runs setLocalCache off the calling thread, with the merged result JSON as its single
     * parameter.
     */
    private class SetLocalCacheTask extends android.os.AsyncTask<String,Void,Void> {
        @Override
        protected Void doInBackground(String... params) {
            setLocalCache(params[0]);
            return null;
        }
    }
    
    /**
     * Splits the result JSON into its top-level entries and stores each one separately under its
     * logical request name. Later merges therefore replace only the names they return.
     */
    private static void setLocalCache(String inJsonStr) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        java.lang.reflect.Type collectionType = new TypeToken<Map<String,com.google.gson.JsonElement>>(){}.getType();
        Map<String,com.google.gson.JsonElement> parsedMergeData = gson.fromJson(inJsonStr, collectionType);
        
        for ( String eachKey : parsedMergeData.keySet() ) {
            Log.d(TAG," parsedMergeData Key:" + eachKey);
            Log.d(TAG," parsedMergeData value:" + parsedMergeData.get(eachKey));
            // String.valueOf on a JsonElement gives its JSON text, which getMergePrefAll later
            // parses back.
            setPartialLocalCache(eachKey, String.valueOf(parsedMergeData.get(eachKey)));
        }
    }
    
    /**
     * Background wrapper that takes the key and then the JSON text; both updatePartialLocalCache
     * methods use it.
     */
    private class SetPartialLocalCacheTask extends android.os.AsyncTask<String,Void,Void> {
        @Override
        protected Void doInBackground(String... params) {
            setPartialLocalCache(params[0],params[1]);
            return null;
        }
    }

    private static void setPartialLocalCache(String key, String inJsonStr) {
        Log.d(TAG, "is Called. key:"+key+", inJsonStr:"+inJsonStr);

        // A null or empty key or value is skipped, so such an entry is never stored.
        if ( key == null || android.text.TextUtils.isEmpty(key) || inJsonStr == null || android.text.TextUtils.isEmpty(inJsonStr)) {
            Log.d(TAG, "invalid paramter");
        } else {
            setMergePref(key, inJsonStr);
        }
    }
    
    /**
     * Encrypts the JSON using the entry's own key as the AES128 key argument and commits it under
     * that key. Encryption failures are only logged, so any earlier value stays in place.
     */
    private static void setMergePref(String key, String data) {
        Log.d(TAG, "is Called. key:"+key+", data:"+data);
        // Holding sInstanceLock keeps writes and the reads in getMergePrefAll and getMergePref
        // from overlapping. This matters because the writes come from AsyncTask threads.
        synchronized (sInstanceLock) {
            try {
                SharedPreferences.Editor editor = prefsMergeData.edit();
                
                Log.d(TAG, "key:"+key+", data.length:"+(data!=null?data.length():0));
                String encData = com.linecorp.game.authadapter.android.util.AES128.encrypt(key, data);
                Log.d(TAG, "encData.length:"+(encData!=null?encData.length():0));
                
                editor.putString(key, encData);
                
                editor.commit();
            } catch (Exception e) {
                Log.e(TAG, "Could not store merge info. e:"+e.toString());
            }
        }
        Log.d(TAG, "is end");
    }
    
    /**
     * Rebuilds the whole cache as one JSON object. Each stored entry is decrypted with its own
     * key, parsed into a generic object and placed under its key. Entries that fail to decrypt or
     * parse are left out, and an empty store gives "{}". Merge listeners receive this as fallback
     * data on failure.
     */
    public String getMergePrefAll() {
        Log.d(TAG, "is Called.");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String retStr;
        
        synchronized (sInstanceLock) {
            Map<String, Object> decrpytedData = new HashMap<String, Object>();
            String tempStr = "";
            Object tempObj;
            
            Map<String, ?> storedData = prefsMergeData.getAll();
            for ( String eachKey : storedData.keySet() ) {
                Log.d(TAG," eachKey :" + eachKey);
                try {
                    // String.valueOf turns any stored value into text before decryption.
                    String encData = String.valueOf(storedData.get(eachKey));
                    if ( encData.length() > 0 ) {
                        Log.d(TAG," decrpt eachKey :" + eachKey);
                        tempStr = com.linecorp.game.authadapter.android.util.AES128.decrypt(eachKey, encData);
                        Log.d(TAG," decrpt tempObj :" + tempStr);
                    }
                    // Parsing to Object turns the stored JSON back into maps, lists and numbers.
                    // Re-serialising then nests each entry as JSON rather than as an escaped
                    // string.
                    tempObj = gson.fromJson( tempStr, Object.class);
                    decrpytedData.put(eachKey, tempObj);
                } catch (Exception e) {
                    Log.e(TAG, "Could not decrypt data. e:"+e.toString());
                }
            }

            retStr = gson.toJson(decrpytedData);
            Log.d(TAG," retStr :" + retStr);
        }
        Log.d(TAG, "is end");
        return retStr;
    }
    
    /**
     * Returns the decrypted JSON text of one cached entry, or an empty string when the key is
     * absent or decryption fails.
     */
    public String getMergePref(String key) {
        Log.d(TAG, "is Called. key:"+key);
        String retStr = "";
        
        synchronized (sInstanceLock) {
            String encData = prefsMergeData.getString(key, "");
            
            try {
                if ( encData.length() > 0 ) {
                    retStr = com.linecorp.game.authadapter.android.util.AES128.decrypt(key, encData);
                } else {
                    Log.d(TAG, "encData is empty string.");
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not decrypt data. e:"+e.toString());
            }
        }
        Log.d(TAG, "is end. retStr:"+retStr);
        
        return retStr;
    }
    
    /**
     * Each value is serialised with the instance Gson and written by its own background task and
     * its own commit, not all in one commit.
     */
    public void updatePartialLocalCacheWithMap(Map<String, Object> inMap) {
        Log.d(TAG, "is Called. inMap:"+inMap);
        
        for ( String eachKey : inMap.keySet() ) {
            new SetPartialLocalCacheTask().execute(eachKey, gson.toJson(inMap.get(eachKey)) );
        }
        Log.d(TAG, "is end.");
    }
    
    /**
     * inJsonStr is stored as given, without checks here, and getMergePrefAll later reads it back
     * through a JSON parse.
     */
    public void updatePartialLocalCacheWithKey(String key, String inJsonStr) {
        Log.d(TAG, "is Called. key:"+key+", inJsonStr:"+inJsonStr);
        new SetPartialLocalCacheTask().execute(key, inJsonStr);
        Log.d(TAG, "is end. key:"+key);
    }
}
