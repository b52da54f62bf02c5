/*
 * Static bridge that the Cocos2d-x game side calls into by method name, each call carrying a
 * request id (idx) and a JSON argument string. Most methods read device, app, push, file or
 * Facebook state, or drive UI such as web views, dialogs and video. They answer by passing the
 * same idx to AppToCocos2dx.nativeResponse with a success or error JSON string built by
 * NativeJsonResponseGenerator and the LC_NATIVE_RESPONSE tag. The activity and the two handlers
 * are shared static state set once by initWithActivity, and methods that touch them depend on that
 * call having happened first. Some replies arrive later from dialog buttons or Facebook listeners;
 * getKeyData hands idx to the activity, and copyDefaultFile sends no reply.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.linecorp.LGCMM.facebook.FacebookUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.net.HttpClientHelper;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.activity.LineCocos2dxActivity;
import org.cocos2dx.lib.linecocos.activity.modules.GrowthyModule;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.MiniWebviewHandler;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.PlayVideoHandler;
import org.cocos2dx.lib.linecocos.http.HttpUtils;
import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.push.LocalPushManager;
import org.cocos2dx.lib.linecocos.push.OfflinePushManager;
import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.utils.AppInstalledChecker;
import org.cocos2dx.lib.linecocos.utils.AppVersionProvider;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.cocos2dx.lib.linecocos.utils.FileUtils;
import org.cocos2dx.lib.linecocos.utils.GsonInstance;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.cocos2dx.lib.linecocos.utils.NationUtil;
import org.cocos2dx.lib.linecocos.webview.WebViewActivity;
import org.cocos2dx.lib.linecocos.webview.model.WebViewModel;

/**
 * Holds only static members, so every call shares the single activity and handler set stored here.
 */
public class NativeCocos2dxToApp {
    /**
     * Host activity used to start intents, show dialogs, post UI work and as context for push,
     * user-agent and Growthy calls; null until initWithActivity runs.
     */
    private static Activity mActivity = null;
    /**
     * Receives play requests from playVideo; while null, playVideo answers with an error instead
     * of playing.
     */
    private static PlayVideoHandler mPlayVideoHandler = null;
    /**
     * Target of the add, remove, show and hide mini web view calls; while null, each of those
     * answers with an error naming the missing handler.
     */
    private static MiniWebviewHandler mMiniWebviewHandler = null;

    /**
     * Must run before any method that uses the activity or a handler; calling it again replaces
     * all three references, and passing null for a handler turns the matching calls into error
     * replies.
     */
    public static void initWithActivity(Activity activity, PlayVideoHandler playVideoHandler, MiniWebviewHandler miniWebviewHandler) {
        mActivity = activity;
        mPlayVideoHandler = playVideoHandler;
        mMiniWebviewHandler = miniWebviewHandler;
    }

    /*****************************

     함수 구현은 네이티브에 하되,
     네이티브 -> 코코스2dx로 콜백 만 코코스2dx -> 네이티브 콜백이 있을경우 nativeResponse(String cb, String result, int tag); 를 사용할 것.

     *****************************/


    public static void appVersion(String idx, String json) {
        // An empty or null version string is reported as an error rather than sent as an empty
        // success value.
        String appVersion = AppVersionProvider.getInstance().getAppVersion();
        if (StringUtils.isEmpty(appVersion)) {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("getting app version error"), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } else {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(appVersion), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    /**
     * native와 연동하기 위한 설정 값들을 취합해서 돌려보낸다.
     */
    public static void getAppInfo(String idx, String json) {
        // Builds a two-field object, appId from LineAuthAPI and deviceVersion as the Android
        // release string, and sends it as one success payload.
        JsonObject resultObj = new JsonObject();
        resultObj.addProperty("appId", LineAuthAPI.getInstance().getAppId());
        resultObj.addProperty("deviceVersion", Build.VERSION.RELEASE);
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(resultObj), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }


    /*
     * 네이티브에 설정된 market id를 가져옴.
     */
    public static void getMarketId(String idx, String json) {
        // Returns whatever market id the application object holds; no check for empty is made
        // here, so the caller always gets a success reply.
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(LineCocosApplication.getInstance().getMarketId()), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }


    public static void getMarketCountryCode(String idx, String json) {
        // Starts as the empty string, so when initWithActivity has not run yet the reply is still
        // a success, just with an empty code.
        String returnValue = "";
        if (mActivity != null) {
            returnValue = NationUtil.getSimNationCodeOrEmptyString();
        }

        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(returnValue), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    public static void showWebView(final String idx, final String webviewJson) {

        // Parsing sits outside the try, so malformed JSON throws out of this method and no reply
        // is sent for idx.
        final WebViewModel model = GsonInstance.getInstance().getGson().fromJson(webviewJson, WebViewModel.class);
        try {
            // Starting the activity is posted to the UI thread; the catch below only covers
            // failures while posting, such as mActivity still being null.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL", model.getUrl());
                    intent.putExtra("WEBVIEW_TITLE", model.getTitle());
                    intent.putExtra("WEBVIEW_TYPE", model.getType());
                    mActivity.startActivity(intent);
                    // Passing 0 and 0 turns off the enter and exit animations for the web view
                    // activity.
                    mActivity.overridePendingTransition(0, 0);
                }
            });
            // Sent right after the runnable is posted, so success means the launch was queued, not
            // that the web view is already showing.
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } catch (Exception e) {
            LogObjects.COCOS2DX_TO_APP_LOG.error(e.getMessage(), e);
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }

    }

    public static void getUUID(String idx, String json) {
        // Replies with the id from DeviceUUIDUtil as is, with no empty or null check.
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(DeviceUUIDUtil.getInstance().getDeviceUUID()), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    public static void linkExternal(final String idx, final String webviewJson) {

        // Same parse-then-post pattern as showWebView; only the url field of the model is used
        // here.
        final WebViewModel model = GsonInstance.getInstance().getGson().fromJson(webviewJson, WebViewModel.class);
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An ACTION_VIEW intent with the url as data lets the system pick an outside
                    // app, such as a browser, to open the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(model.getUrl()));
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(0, 0);
                }
            });
            // As in showWebView, success is reported once the start is queued on the UI thread.
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } catch (Exception e) {
            LogObjects.COCOS2DX_TO_APP_LOG.error(e.getMessage(), e);
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    /**
     * LINE 설치 여부를 알려줌
     */
    public static void isInstalledLine(final String idx, final String json) {

        // Success payload is the boolean result of checking whether the fixed package name is
        // installed on the device.
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(AppInstalledChecker.getInstance().isInstalled("jp.quatenex.line.android")), AppToCocos2dx.LC_NATIVE_RESPONSE);

    }


    public static void getExternalDir(final String idx, final String json) {
        // Replies with the base folder path FileUtils computes from the application context.
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(FileUtils.getBaseFolderPath(LineCocosApplication.getContext())), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }


    /**
     * playVideo - 화면에 비디오 플레이 시작하기
     * 1. 화면에 지정한 영역에 비디오 보여 줌.
     * 2. 디멘션을 지정하지 않은 경우 전체 화면
     */
    public static void playVideo(final String idx, final String json) {
        // Without a handler nothing is parsed, and the reply is the "please set playVideoHandler"
        // error.
        if (mPlayVideoHandler != null) {
            try {
                // A JSON value that is not an object fails this cast and, like a missing filename
                // or extension field, ends in the catch below as a parsing error.
                JsonObject videoObject = (JsonObject) new JsonParser().parse(json);
                if (videoObject != null) {
                    String videoFileName = videoObject.get("filename").getAsString();
                    String extension = videoObject.get("extension").getAsString();

                    // Joins the two fields with a dot, so filename "/data/x/intro" and extension
                    // "mp4" give "/data/x/intro.mp4", which is then used as a file path.
                    StringBuffer fileNamepathBuffer = new StringBuffer();
                    fileNamepathBuffer.append(videoFileName);
                    fileNamepathBuffer.append(".");
                    fileNamepathBuffer.append(extension);
                    String filenamePath = fileNamepathBuffer.toString();

                    File videoFile = new File(filenamePath);
                    // The video is only handed to the handler when that exact path exists;
                    // otherwise the reply is an error that names the path it tried.
                    if (videoFile.exists()) {
                        // 크기 재정의
                        if (videoObject.has("x") && videoObject.has("y") && videoObject.has("width") && videoObject.has("height")) {
                            // Only when all four of x, y, width and height are present is the
                            // sized variant used; if any one is missing, the whole-screen
                            // onPlayVideo(path) runs instead.
                            int x = videoObject.get("x").getAsInt();
                            int y = videoObject.get("y").getAsInt();
                            int width = videoObject.get("width").getAsInt();
                            int height = videoObject.get("height").getAsInt();
                            mPlayVideoHandler.onPlayVideo(filenamePath, x, y, width, height);
                        } else {
                            // 크기 지정 안하면 전체화면
                            mPlayVideoHandler.onPlayVideo(filenamePath);
                        }

                        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
                    } else {
                        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("no video file : " + filenamePath), AppToCocos2dx.LC_NATIVE_RESPONSE);
                    }
                }
            } catch (Exception e) {
                // Any failure in parsing or playing is reported to the caller as a parsing error,
                // with the exception message appended.
                LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : " + e.getMessage());
                AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("json parsing error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        } else {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("please set playVideoHandler"), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    /**
     * addMiniWebview - 화면에 WebView 생성하기
     * 1. 지정된 크기로 화면에 추가.
     * 2. 화면에 바로 사용할 수 있음
     */
    public static void addMiniWebview(final String idx, final String json) {
        if (mMiniWebviewHandler != null) {
            try {
                LogObjects.COCOS2DX_TO_APP_LOG.debug("addMiniWebview : " + json);
                // The fields html, x, y, width, height and isHD are all required; any one missing
                // makes get return null, throws on the conversion and lands in the catch as a
                // parsing error.
                JsonObject obj = (JsonObject) new JsonParser().parse(json);
                if (obj != null) {
                    String html = obj.get("html").getAsString();
                    // Coordinates are read as floats and cast to int below, which drops the
                    // fraction, so 10.9 becomes 10.
                    float x = obj.get("x").getAsFloat();
                    float y = obj.get("y").getAsFloat();
                    float w = obj.get("width").getAsFloat();
                    float h = obj.get("height").getAsFloat();
                    boolean isHD = obj.get("isHD").getAsBoolean();
                    // scrollDisable is the only optional field and defaults to false when it is
                    // absent.
                    JsonElement e = obj.get("scrollDisable");
                    boolean scrollDisable = false;
                    if (e != null) {
                        scrollDisable = e.getAsBoolean();
                    }
                    // The handler is called on the calling thread; this method posts nothing to
                    // the UI thread itself.
                    mMiniWebviewHandler.onAddWebview(html, (int) x, (int) y, (int) w, (int) h, isHD, scrollDisable);
                    AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
                }
            } catch (Exception e) {
                LogObjects.COCOS2DX_TO_APP_LOG.debug("addMiniWebview : json parsing error : " + e.getMessage());
                AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("addMiniWebview : json parsing error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        } else {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("addMiniWebview : please set miniWebviewHandler"), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    /**
     * removeMiniWebview - 화면에 WebView 끄기
     */
    public static void removeMiniWebview(final String idx, final String json) {
        if (mMiniWebviewHandler != null) {
            // Removes without reading json; the argument is ignored.
            mMiniWebviewHandler.onRemoveWebview();
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } else {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("removeMiniWebview : please set miniWebviewHandler"), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    /**
     * showMiniWebview - 화면에 WebView 보이기
     * 1. 화면에 만들어 놓은 webview를 보여주기
     * 2. 인자값이 없으면 순수하게 보여주기만 함.
     * 3. 인자값이 있으면 : URL or HTML이 변경되는 경우에 해당 값을 변경하고 webview 보여 줌.
     */
    public static void showMiniWebview(final String idx, final String json) {
        if (mMiniWebviewHandler != null) {
            try {
                LogObjects.COCOS2DX_TO_APP_LOG.debug("showMiniWebview : " + json);
                // Defaults to a plain show of the web view that already exists; it changes to
                // false only when a full layout comes in.
                boolean show = true;
                // A blank or null argument skips parsing entirely, which makes a bare show.
                if (!StringUtils.isBlank(json)) {
                    JsonObject obj = (JsonObject) new JsonParser().parse(json);
                    // The check covers x, y, width, height and isHD but not html, so html must
                    // also be present or get returns null and the call ends in the error branch.
                    if (obj != null && obj.has("x") && obj.has("y") && obj.has("width") && obj.has("height") && obj.has("isHD")) {
                        show = false;
                        String html = obj.get("html").getAsString();
                        float x = obj.get("x").getAsFloat();
                        float y = obj.get("y").getAsFloat();
                        float w = obj.get("width").getAsFloat();
                        float h = obj.get("height").getAsFloat();
                        boolean isHD = obj.get("isHD").getAsBoolean();
                        // Content and layout are replaced and the view is shown in one handler
                        // call, so the plain show below is skipped for this case.
                        mMiniWebviewHandler.onShowWebview(html, (int) x, (int) y, (int) w, (int) h, isHD);
                    }
                }

                if (show) {
                    mMiniWebviewHandler.onShowWebview();
                }
                // Reached for both the bare show and the full-layout show, so both paths send the
                // same empty success.
                AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
            } catch (Exception e) {
                LogObjects.COCOS2DX_TO_APP_LOG.debug("addMiniWebview : json parsing error : " + e.getMessage());
                AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("addMiniWebview : json parsing error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        } else {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("addMiniWebview : please set miniWebviewHandler"), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    /**
     * hideMiniWebview - 화면에 WebView 안 보이기
     * 1. 화면에 만들어 놓은 webview를 안 보이게 처리.
     */
    public static void hideMiniWebview(final String idx, final String json) {
        if (mMiniWebviewHandler != null) {
            // Hides without reading json; the view stays created, so showMiniWebview can bring it
            // back.
            mMiniWebviewHandler.onHideWebview();
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } else {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("hideMiniWebview : please set miniWebviewHandler"), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    /**
     * getAcceptLanguage - 웹뷰에 사용할 language를 코코스2dx에 알려줌.
     */
    public static void getAcceptLanguage(final String idx, final String json) {
        // Success payload is the language string LanguageUtil returns, taking the saved language
        // into account.
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(LanguageUtil.getLanguageUseSavedLang(LineCocosApplication.getContext())), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    /**
     * getUserAgent - 웹뷰에 사용할 User-Agent를 코코스2dx에 알려줌.
     */
    public static void getUserAgent(final String idx, final String json) {
        // Uses mActivity as the context and the app id from LineAuthAPI to get the cached
        // User-Agent string.
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(HttpClientHelper.getCachedUserAgent(mActivity, LineAuthAPI.getInstance().getAppId())), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    /**
     * push 설정값에 따라서 로컬 푸시를 예약한다.
     */
    public static void reserveLocalPush(String idx, String json) {
        // The stored push-allow flag comes first, so while it is off nothing is reserved and the
        // reply names that reason.
        if (!PushController.isPushAllow()) {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("local push is not allowed now"), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } else if (LocalPushManager.reserveLocalPush(mActivity, json)) {
            // Reached only when pushes are allowed and LocalPushManager accepted the raw json; a
            // false return becomes a separate error.
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } else {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("failed to reserve local push"), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    /**
     * 예약된 로컬 푸시를 모두 취소하다.
     */
    public static void cancelLocalPush(String idx, String json) {
        // Cancels every reserved local push whatever json holds, and always replies with success
        // afterwards.
        LocalPushManager.cancelAllLocalPush(mActivity);
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    /**
     * 유저가 선호하는 푸시 허용 설정값을 저장한다.
     */
    public static void markPushAllow(String idx, String json) {
        try {
            JsonObject obj = (JsonObject) new JsonParser().parse(json);
            // "switch" is required; without it get returns null, getAsBoolean throws, and the
            // reply is a parsing error with no flag stored.
            boolean isOn = obj.get("switch").getAsBoolean();
            boolean isOnlyLocal = false;
            // "onlylocal" is optional and defaults to false.
            if (obj.has("onlylocal")) {
                isOnlyLocal = obj.get("onlylocal").getAsBoolean();
            }
            // The flag is saved before any registration change, so reserveLocalPush follows the
            // new choice even when onlylocal is true.
            PushController.setIsPushAllow(isOn);
            // With onlylocal true only the flag changes; otherwise offline push is registered when
            // switching on and unregistered when switching off.
            if (!isOnlyLocal) {
                if (isOn) {
                    OfflinePushManager.getInstance().register(LineCocosApplication.getContext());
                } else {
                    OfflinePushManager.getInstance().unregister(LineCocosApplication.getContext());
                }
            }
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } catch (Exception e) {
            LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : " + e.getMessage());
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("json parsing error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }


    }

    /**
     * 유저의 푸시 허용 설정값을 알려준다.
     */
    public static void isPushAllowed(String idx, String json) {
        try {
            // The boolean is sent as the string "true" or "false" rather than as a JSON boolean.
            boolean isOn = PushController.isPushAllow();
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(String.valueOf(isOn)), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } catch (Exception e) {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("isPushAllowed error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    public static void getAvailableSpace(String idx, String json) {
        try {
            JsonObject obj = (JsonObject) new JsonParser().parse(json);
            // isExternal picks which storage FileUtils measures; a missing field ends in the
            // parsing error reply.
            boolean isExternal = obj.get("isExternal").getAsBoolean();
            // The free byte count is sent as a long number in the success payload.
            long savableBytes = FileUtils.getAvailableSpace(isExternal);
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(savableBytes), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } catch (Exception e) {
            LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : " + e.getMessage());
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("json parsing error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }


    public static void getPhase(String idx, String json) {
        // Locale.US keeps the lowercase result the same on any device locale, so an enum name such
        // as "RELEASE" always becomes "release".
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(AppConfig.getPhase().name().toLowerCase(Locale.US)), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    public static void alertDialog(final String idx, String json) {
        try {
            JsonObject obj = (JsonObject) new JsonParser().parse(json);
            String title = obj.get("title").getAsString();
            String msg = obj.get("msg").getAsString();


            // No reply is sent when the dialog appears; the game side only hears back once OK is
            // tapped.
            new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK always answers with 0; because the dialog cannot be cancelled,
                            // the button is the only way it closes.
                            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(0), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

        } catch (Exception e) {
            LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : " + e.getMessage());
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("json parsing error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    public static void confirmDialog(final String idx, String json) {
        try {
            JsonObject obj = (JsonObject) new JsonParser().parse(json);
            String title = obj.get("title").getAsString();
            String msg = obj.get("msg").getAsString();


            new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK answers with 0, the same code alertDialog uses for its single
                            // button.
                            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(0), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel answers with 1, so the caller tells the two buttons apart by
                            // the payload number, not by success or error.
                            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(1), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

        } catch (Exception e) {
            LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : " + e.getMessage());
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("json parsing error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    public static void setNativeUserDefault(String idx, String json) {
        try {
            JsonObject obj = (JsonObject) new JsonParser().parse(json);
            String key = obj.get("key").getAsString();
            // The value must be a JSON primitive; an object or array throws here and is reported
            // as a parsing error.
            JsonPrimitive valPrimitive = obj.get("value").getAsJsonPrimitive();

            // The type is checked boolean first, then number, then string, and each goes to the
            // matching LCPrefUtil setter under the same key.
            if (valPrimitive.getAsJsonPrimitive().isBoolean()) {
                LCPrefUtil.getInstance().putBoolean(key, obj.get("value").getAsBoolean());
            } else if (valPrimitive.getAsJsonPrimitive().isNumber()) {
                // Every number is stored as an int, so 3.7 is saved as 3.
                LCPrefUtil.getInstance().putInt(key, obj.get("value").getAsInt());
            } else if (valPrimitive.getAsJsonPrimitive().isString()) {
                LCPrefUtil.getInstance().putString(key, obj.get("value").getAsString());
            } else {
                // A primitive that is none of the three types gets its own error, and the return
                // skips the success reply below.
                AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("unknown type of value"), AppToCocos2dx.LC_NATIVE_RESPONSE);
                return;
            }

            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } catch (Exception e) {
            LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : " + e.getMessage());
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("json parsing error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    public static void getNativeNetworkInfo(String idx, String json) {
        JsonObject resultJsonObject = new JsonObject();
        // Combines the network type from HttpUtils and the operator code from NationUtil into one
        // object.
        resultJsonObject.addProperty("ConnectStatus", HttpUtils.getNetType(LineCocosApplication.getContext()));
        resultJsonObject.addProperty("MobileCountryNetworkCode", NationUtil.getNetworkOperator());

        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(resultJsonObject), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    public static void copyDefaultFile(String idx, String json) {
        // Copies two bundled database assets into internal storage under ".res"; this method sends
        // no reply for idx.
        FileUtils.moveAssetToInternal(LineCocosApplication.getContext(), "res/game_tip/game_tip.db", ".res/game_tip/game_tip.db", false);
        FileUtils.moveAssetToInternal(LineCocosApplication.getContext(), "res/lang_msg/lang_msg.db", ".res/lang_msg/lang_msg.db", false);
    }


    public static void getKeyData(final String idx, String json) {
        // Only a LineCocos2dxActivity handles this, and it receives idx so it can reply itself;
        // for any other activity or a null one, no reply is ever sent.
        if (mActivity != null && mActivity instanceof LineCocos2dxActivity) {
            ((LineCocos2dxActivity) mActivity).setBoyAndGoToClub(idx);
        }
    }

    public static void getCpuCoreCount(String idx, String json) {
        // Default used when the directory listing fails.
        int coreCount = 1;
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new FileFilter() {
                // Only names like cpu0 or cpu12 match, so entries such as cpufreq or cpuidle in
                // the same directory are not counted.
                public boolean accept(File fileName) {
                    // Check if filename is "cpu", followed by one or more digits
                    return Pattern.matches("cpu[0-9]+",
                            fileName.getName());
                }

            });
            // Return the number of cores (virtual CPU devices)
            LogObjects.COCOS2DX_TO_APP_LOG.debug("CPU Count: " + files.length);
            // A device listing cpu0 through cpu7 gives 8; if listFiles returns null, reading
            // length throws and the catch keeps the default of 1.
            coreCount = files.length;
        } catch (Exception e) {
            // Keep the default of one core
            LogObjects.COCOS2DX_TO_APP_LOG.debug("CPU Count: Failed.");
        }


        // The count is sent as a string, such as "8", and the reply is a success even when the
        // default was kept.
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(String.valueOf(coreCount)), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    public static void startGrowthy(String idx, String json) {
        try {
            JsonObject obj = (JsonObject) new JsonParser().parse(json);
            String mid = obj.get("mId").getAsString();
            String userType = obj.get("userType").getAsString();

            // getAsString does not return null, so a missing mId or userType throws above and ends
            // in the catch rather than skipping this block.
            if (mid != null && userType != null) {

                // The instance is created with the activity and both values before startService is
                // called on it, so the two calls must stay in this order.
                GrowthyModule.createInstance(mActivity, mid, userType);
                GrowthyModule.getInstance().startService();
            }

            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);

        } catch (Exception e) {
            LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : " + e.getMessage());
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString("json parsing error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    public static void getLoggedInPlatform(String idx, String json) {
        // Facebook is the only platform checked; the reply is "FB" when logged in and an error
        // with an empty message otherwise.
        if (FacebookUtils.getInstance().isLoggedIn()) {
            LogObjects.COCOS2DX_TO_APP_LOG.debug("Facebook logged in!!!!");
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString("FB"), AppToCocos2dx.LC_NATIVE_RESPONSE);

        } else {
            LogObjects.COCOS2DX_TO_APP_LOG.debug("Not logged in!!!!");
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString(""), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    public static void loginWithPermissions(final String idx, String json) {
        // The json argument is ignored; permissions come from the default permission JSON held by
        // FacebookUtils, read from its "permission" array.
        JsonObject obj = (JsonObject) new JsonParser().parse(FacebookUtils.getInstance().defaultPermissionJson);
        List<String> permissions = new ArrayList<String>();
        // Each array element is taken as a string, keeping the order from the default JSON.
        for (JsonElement permission : obj.getAsJsonArray("permission")) {
            permissions.add(permission.getAsString());
        }
        // The reply is sent only when the listener fires, as success on onSuccess or an empty
        // error on onFail.
        FacebookUtils.getInstance().loginWithPermissions(mActivity, permissions, new FacebookUtils.FacebookLoginListener() {
            @Override
            public void onSuccess() {
                AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }

            @Override
            public void onFail() {
                AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString(""), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        });
    }


    public static void requestWithGraphPath(final String idx, String json) {
        LogObjects.COCOS2DX_TO_APP_LOG.debug("requestWithGraphPath");
        // Parsing happens outside any try, so a malformed argument or a missing imagePath or
        // message throws out of this method and no reply is sent.
        JsonObject obj = (JsonObject) new JsonParser().parse(json);
        String imagePath = obj.get("imagePath").getAsString();
        String message = obj.get("message").getAsString();

        // Posts the image at imagePath with the message, and replies later from the listener
        // callbacks.
        FacebookUtils.getInstance().saveImageOnTimeLine(imagePath, message, new FacebookUtils.FacebookRequestListener() {


            @Override
            public void onSuccess() {
                LogObjects.COCOS2DX_TO_APP_LOG.debug("requestWithGraphPath complete!!");
                AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }

            @Override
            public void onFail() {
                LogObjects.COCOS2DX_TO_APP_LOG.debug("requestWithGraphPath fail!!");
                AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString(""), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        });

    }

    public static void canPublish(String idx, String json) {
        // Replies with success or an empty error, so the caller reads the answer from the reply
        // type rather than from a payload.
        if (FacebookUtils.getInstance().canPublish()) {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
        } else {
            AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getErrJsonString(""), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }


    public static void getAccessToken(String idx, String json) {
        LogObjects.COCOS2DX_TO_APP_LOG.debug("getAccessToken");
        String token = FacebookUtils.getInstance().getAccessToken();
        // A null token becomes the empty string, so this method always replies with success and
        // the caller must test for an empty token itself.
        if (token == null) {
            token = "";
        }
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(token), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }


    public static void logout(final String idx, String json) {
        LogObjects.COCOS2DX_TO_APP_LOG.debug("LOGOUT");
        // The listener has only onSuccess, so the reply arrives only when logout completes.
        FacebookUtils.getInstance().logout(new FacebookUtils.FacebookLogoutListener() {
            @Override
            public void onSuccess() {
                LogObjects.COCOS2DX_TO_APP_LOG.debug("LOGOUT complete!!");
                AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        });
    }

    public static void clearFBToken(String idx, String json) {
        // Clears the stored token at once and replies with success straight after the call.
        FacebookUtils.getInstance().closeAndClearTokenInformation();
        AppToCocos2dx.nativeResponse(idx, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

}
