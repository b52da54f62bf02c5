/*
 * Bridges string requests from the Cocos2d-x side to the LineNotice notice and board library, and
 * sends outcomes back through AppToCocos2dx.nativeResponse under the caller's key. The entry
 * points notice, board, appInfo and setNotiValues each take a key and a JSON string; notice and
 * board read a method field and dispatch on it to private helpers. Helpers that wait on a
 * LineNoticeCallback post their work to the main looper and answer from the callback, serializing
 * results with the shared Gson instance. Most other helpers call the library and answer at once.
 * The only mutable state is the static exit listener, which init sets and
 * showNoticePopupForAndroid uses.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.os.Handler;
import android.os.Looper;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.HashMap;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.model.LineNoticePhase;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.model.NotificationReadResult;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

import org.cocos2dx.lib.linecocos.cocos2dx.handler.ForceExitListener;
import org.cocos2dx.lib.linecocos.utils.GsonInstance;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * Every member is static, so requests are served without an instance, and mExitListener is the
 * only field that changes.
 */
@SuppressWarnings("unused")
public class LANCocos2dxToApp {

    /**
     * Name of the field in a notice or board request whose string value selects the operation; it
     * is compared with the upper-case method names below.
     */
    private static final String LAN_METHOD = "method";
    private static final String LAN_NOTI_METHOD_SHOW_STARTUP_NOTICE = "showStartUpNotice";
    /**
     * useRemote defaults to true when absent, but id, readResult, isStart, interval and
     * showStartUpNotice are read without a presence check, so a missing one throws and becomes a
     * json get exception error response.
     */
    private static final String LAN_NOTI_METHOD_USE_REMOTE = "useRemote";
    private static final String LAN_NOTI_METHOD_NOTI_ID = "id";
    private static final String LAN_NOTI_METHOD_IS_START = "isStart";
    private static final String LAN_NOTI_METHOD_READ_RESULT = "readResult";
    private static final String LAN_NOTI_METHOD_INTERVAL = "interval";
    private static final String LAN_NOTI_METHOD_NOTICE_OPTION = "noticeOption";

    private static final String LAN_BOARD_CATEGORY = "boardCategory";
    private static final String LAN_BOARD_DOCUMENTID = "documentId";

    /**
     * Fields of a LAN_NOTI_METHOD_POPUP_ANDROID request, forwarded to the exit listener in the
     * order title, content, url.
     */
    private static final String LAN_NOTI_ANDROID_POPUP_TITLE = "title";
    private static final String LAN_NOTI_ANDROID_POPUP_URL = "url";
    private static final String LAN_NOTI_ANDROID_POPUP_CONTENT = "content";

    /**
     * The only readResult values accepted by onReadNotification; any other string gets an error
     * response and nothing is reported to LineNotice.
     */
    private static final String LAN_NOTI_READ_RESULT_DONT_SHOW = "kNoticeReadResultDontShow";
    private static final String LAN_NOTI_READ_RESULT_LATER = "kNoticeReadResultLater";

    /**
     * Integer codes accepted in the noticeOption array, each mapped to one NotificationType in
     * getNoticeOptionFromJson; codes other than 0 to 5 and 99 are dropped.
     */
    private static final int OPTION_IOS_kForceupdate = 0;
    private static final int OPTION_IOS_kMaintenance = 1;
    private static final int OPTION_IOS_kUpdate = 2;
    private static final int OPTION_IOS_kSystem = 3;
    private static final int OPTION_IOS_kPage = 4;
    private static final int OPTION_IOS_kBanner = 5;
    private static final int OPTION_IOS_kUnknwon = 99;

    /**
     * Method names dispatched by board; each needs boardCategory, and the two detail-content
     * methods also need documentId.
     */
    private static final String LAN_BOARD_METHOD_LIST = "LAN_BOARD_METHOD_LIST";
    private static final String LAN_BOARD_METHOD_SHOW_MODAL_DETAIL_CONTENT = "LAN_BOARD_METHOD_SHOW_MODAL_DETAIL_CONTENT";
    private static final String LAN_BOARD_METHOD_SHOW_MODAL = "LAN_BOARD_METHOD_SHOW_MODAL";
    private static final String LAN_BOARD_METHOD_NEW_COUNT = "LAN_BOARD_METHOD_NEW_COUNT";
    private static final String LAN_BOARD_METHOD_DETAIL_CONTENT_DATA = "LAN_BOARD_METHOD_DETAIL_CONTENT_DATA";

    /**
     * Method names dispatched by notice; matching uses String.equals, so it is exact and
     * case-sensitive.
     */
    private static final String LAN_NOTI_METHOD_SHOWNOTI = "LAN_NOTI_METHOD_SHOWNOTI";
    private static final String LAN_NOTI_METHOD_NOTI_LIST = "LAN_NOTI_METHOD_NOTI_LIST";
    private static final String LAN_NOTI_METHOD_ON_SHOW_NOTIFICATION = "LAN_NOTI_METHOD_ON_SHOW_NOTIFICATION";
    private static final String LAN_NOTI_METHOD_NOTI_POLLING = "LAN_NOTI_METHOD_NOTI_POLLING";
    private static final String LAN_NOTI_METHOD_NOTI_SHOW_STARTUP = "LAN_NOTI_METHOD_NOTI_SHOW_STARTUP";
    private static final String LAN_NOTI_METHOD_POPUP_ANDROID = "LAN_NOTI_METHOD_POPUP_ANDROID";


    // notice api; the json param carries the method name
    public static void notice(String key, String json) {
        // Parsing and the JsonObject cast run before the try, so malformed JSON or a non-object
        // top level throws out of notice instead of producing an error response.
        JsonObject obj = (JsonObject) (new JsonParser()).parse(json);

        try {
            // A missing method field makes get return null and getAsString throw, which the catch
            // below turns into an error response.
            String method = obj.get(LAN_METHOD).getAsString();
            if (method.equals(LAN_NOTI_METHOD_SHOWNOTI)) {
                //  showNotice
                boolean useRemote = true;
                // useRemote stays true unless the request sets it, and it passes straight to
                // LineNotice as remoteCall.
                if (obj.has(LAN_NOTI_METHOD_USE_REMOTE)) {
                    useRemote = obj.get(LAN_NOTI_METHOD_USE_REMOTE).getAsBoolean();
                }
                // An absent or non-array noticeOption yields an empty NoticeOption rather than an
                // error.
                NoticeOption noticeOption = getNoticeOptionFromJson(obj);
                showNotices(key, useRemote, noticeOption);
            } else if (method.equals(LAN_NOTI_METHOD_NOTI_LIST)) {
                //  getNoticeList
                boolean useRemote = true;
                if (obj.has(LAN_NOTI_METHOD_USE_REMOTE)) {
                    useRemote = obj.get(LAN_NOTI_METHOD_USE_REMOTE).getAsBoolean();
                }
                NoticeOption noticeOption = getNoticeOptionFromJson(obj);
                getNotices(key, useRemote, noticeOption);
            } else if (method.equals(LAN_NOTI_METHOD_ON_SHOW_NOTIFICATION)) {
                long id = obj.get(LAN_NOTI_METHOD_NOTI_ID).getAsLong();
                String readResult = obj.get(LAN_NOTI_METHOD_READ_RESULT).getAsString();
                onReadNotification(key, id, readResult);
            } else if (method.equals(LAN_NOTI_METHOD_NOTI_POLLING)) {
                boolean isStart = obj.get(LAN_NOTI_METHOD_IS_START).getAsBoolean();
                if (isStart) {
                    // interval is read as a double and truncated toward zero by the cast, so 2.9
                    // becomes 2 and 0.5 becomes 0 before it reaches startNoticePolling.
                    double interval = obj.get(LAN_NOTI_METHOD_INTERVAL).getAsDouble();
                    startNoticePolling(key, (long) interval);
                } else {
                    stopNoticePolling(key);
                }
            } else if (method.equals(LAN_NOTI_METHOD_NOTI_SHOW_STARTUP)) {
                // Passes the flag to LineNoticeConfig.setStartup and answers success without
                // waiting on LineNotice.
                setStartup(key, obj.get(LAN_NOTI_METHOD_SHOW_STARTUP_NOTICE).getAsBoolean());
            } else if (method.equals(LAN_BOARD_METHOD_DETAIL_CONTENT_DATA)) {
                // board method: not handled here, answered as unknown
                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("no method : " + method), AppToCocos2dx.LC_NATIVE_RESPONSE);
            } else if (method.equals(LAN_NOTI_METHOD_POPUP_ANDROID)) {
                // Unlike the other branches, this one sends no response under key; its only effect
                // depends on whether init registered a listener.
                showNoticePopupForAndroid(key,
                        obj.get(LAN_NOTI_ANDROID_POPUP_TITLE).getAsString(),
                        obj.get(LAN_NOTI_ANDROID_POPUP_CONTENT).getAsString(),
                        obj.get(LAN_NOTI_ANDROID_POPUP_URL).getAsString());
            } else {
                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("no method : " + method), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        } catch (Exception e) {
            // Any runtime failure after parsing, such as a missing field or a wrong JSON type, is
            // logged and answered with an error carrying the exception message, which may be the
            // text null.
            LogObjects.MAIN_LOG.debug("LAN exception : " + e.getMessage());
            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("json get exception : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    /**
     * Asks LineNotice to show notices and answers with the combined UnifiedNotices once its
     * callback fires. Because the library call is posted to the main looper, showNotices returns
     * before any response is sent.
     */
    private static void showNotices(final String key, final boolean remoteCall, final NoticeOption noticeOption) {
        final Gson gson = GsonInstance.getInstance().getGson();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LineNotice.showNotices(remoteCall, noticeOption, new LineNoticeCallback<UnifiedNotices>() {
                    @Override
                    public void onResult(boolean isSuccess, NoticeCallbackResult<UnifiedNotices> callbackResult) {
                        if (isSuccess) {
                            UnifiedNotices src = callbackResult.getData();
                            // Success needs all three parts of the result to have succeeded; a
                            // single failed part turns the whole response into an error even
                            // though isSuccess was true.
                            if (src.appInfoResult && src.newCountResult && src.notificationResult) {
                                // The cast below expects the serialized UnifiedNotices to be a
                                // JSON object; isWhiteListUser is added beside its fields and is
                                // read from LineNotice at answer time.
                                JsonElement element = gson.toJsonTree(src);

                                boolean isWhiteList = LineNotice.isWhitelistUser();
                                JsonObject elementObj = (JsonObject) element;
                                elementObj.addProperty("isWhiteListUser", isWhiteList);
                                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(elementObj), AppToCocos2dx.LC_NATIVE_RESPONSE);
                            } else {
                                StringBuilder sb = new StringBuilder();
                                // As in getNotices, each failed part adds its error only when
                                // present.
                                if (!src.appInfoResult && src.appInfoError != null)
                                    sb.append(src.appInfoError.toString()).append(" ");
                                if (!src.newCountResult && src.newCountError != null)
                                    sb.append(src.newCountError.toString()).append(" ");
                                // The notification error gets no trailing space, so appInfo and
                                // notification failing with errors A and C give the message A C,
                                // while appInfo failing alone gives A with a trailing space.
                                if (!src.notificationResult && src.notificationError != null)
                                    sb.append(src.notificationError.toString());
                                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(sb.toString()), AppToCocos2dx.LC_NATIVE_RESPONSE);
                            }
                        } else {
                            // A failed call may carry no error, in which case the error text in
                            // the response is empty.
                            NoticeException error = callbackResult.getError();
                            String errorString = "";
                            if (error != null) {
                                errorString = error.toString();
                            }
                            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(errorString), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        }
                    }
                });
            }
        };

        // The Handler is bound to the main looper, so run executes on the UI thread whichever
        // thread called notice.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(r);
    }

    /**
     * Follows showNotices step for step and differs only in calling LineNotice.getNotices; both
     * responses have the same shape, including the isWhiteListUser field and the joined error
     * text.
     */
    private static void getNotices(final String key, final boolean remoteCall, final NoticeOption noticeOption) {
        final Gson gson = GsonInstance.getInstance().getGson();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LineNotice.getNotices(remoteCall, noticeOption, new LineNoticeCallback<UnifiedNotices>() {
                    @Override
                    public void onResult(boolean isSuccess, NoticeCallbackResult<UnifiedNotices> callbackResult) {
                        if (isSuccess) {
                            UnifiedNotices src = callbackResult.getData();
                            if (src.appInfoResult && src.newCountResult && src.notificationResult) {
                                JsonElement element = gson.toJsonTree(src);
                                boolean isWhiteList = LineNotice.isWhitelistUser();
                                JsonObject elementObj = (JsonObject) element;
                                elementObj.addProperty("isWhiteListUser", isWhiteList);
                                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(elementObj), AppToCocos2dx.LC_NATIVE_RESPONSE);
                            } else {
                                StringBuilder sb = new StringBuilder();
                                if (!src.appInfoResult && src.appInfoError != null)
                                    sb.append(src.appInfoError.toString()).append(" ");
                                if (!src.newCountResult && src.newCountError != null)
                                    sb.append(src.newCountError.toString()).append(" ");
                                if (!src.notificationResult && src.notificationError != null)
                                    sb.append(src.notificationError.toString());
                                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(sb.toString()), AppToCocos2dx.LC_NATIVE_RESPONSE);
                            }
                        } else {
                            NoticeException error = callbackResult.getError();
                            String errorString = "";
                            if (error != null) {
                                errorString = error.toString();
                            }
                            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(errorString), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        }
                    }
                });
            }
        };

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(r);
    }

    /**
     * Maps the readResult string to a NotificationReadResult and reports it for the notification
     * id. For example, kNoticeReadResultLater with id 7 calls onReadNotification(7, LATER) and
     * answers success, kNoticeReadResultDontShow maps to DONT_SHOW_AGAIN, and any other string
     * answers an error.
     */
    private static void onReadNotification(String key, long id, String readResult) {
        if (readResult.equals(LAN_NOTI_READ_RESULT_DONT_SHOW)) {
            LineNotice.onReadNotification(id, NotificationReadResult.DONT_SHOW_AGAIN);
        } else if (readResult.equals(LAN_NOTI_READ_RESULT_LATER)) {
            LineNotice.onReadNotification(id, NotificationReadResult.LATER);
        } else {
            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("Unknown LAN_NOTI_METHOD_READ_RESULT"), AppToCocos2dx.LC_NATIVE_RESPONSE);
            // Returning here keeps the success response below from also being sent after the
            // error.
            return;
        }
        AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    /**
     * The parameter named minute receives the truncated interval unchanged; success is answered as
     * soon as startNoticePolling returns, not when any poll completes.
     */
    private static void startNoticePolling(String key, long minute) {
        LineNotice.startNoticePolling(minute);
        AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    /**
     * Answers success right after asking LineNotice to stop, with no check on whether polling was
     * running.
     */
    private static void stopNoticePolling(String key) {
        LineNotice.stopNoticePolling();
        AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    /**
     * Writes the startup flag into LineNoticeConfig and answers success at once.
     */
    private static void setStartup(String key, boolean startup) {
        LineNoticeConfig.setStartup(startup);
        AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    // board api
    public static void board(String key, String json) {
        // As in notice, parsing happens before the try, and every branch reads boardCategory as a
        // string, so a missing field ends in the catch below.
        JsonObject obj = (JsonObject) (new JsonParser()).parse(json);
        try {
            String method = obj.get(LAN_METHOD).getAsString();
            if (method.equals(LAN_BOARD_METHOD_LIST)) {
                getBoardList(key, obj.get(LAN_BOARD_CATEGORY).getAsString());
            } else if (method.equals(LAN_BOARD_METHOD_SHOW_MODAL_DETAIL_CONTENT)) {
                // showBoardContent and getBoardContent both take the category first and the
                // documentId second.
                showBoardContent(key, obj.get(LAN_BOARD_CATEGORY).getAsString(), obj.get(LAN_BOARD_DOCUMENTID).getAsString());
            } else if (method.equals(LAN_BOARD_METHOD_SHOW_MODAL)) {
                showBoard(key, obj.get(LAN_BOARD_CATEGORY).getAsString());
            } else if (method.equals(LAN_BOARD_METHOD_NEW_COUNT)) {
                getBoardNewCount(key, obj.get(LAN_BOARD_CATEGORY).getAsString());
            } else if (method.equals(LAN_BOARD_METHOD_DETAIL_CONTENT_DATA)) {
                getBoardContent(key, obj.get(LAN_BOARD_CATEGORY).getAsString(), obj.get(LAN_BOARD_DOCUMENTID).getAsString());
            } else {
                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("no method : " + method), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        } catch (Exception e) {
            LogObjects.MAIN_LOG.debug("LAN exception : " + e.getMessage());
            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("json get exception : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }

    }

    /**
     * Answers success right away on the calling thread; unlike the list, count and content
     * helpers, it is not posted to the main looper and has no callback, so success means only that
     * showBoard returned.
     */
    private static void showBoard(String key, String category) {
        LineNotice.showBoard(category);
        AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    /**
     * Uses the same immediate-success pattern as showBoard, for a single document in the category.
     */
    private static void showBoardContent(String key, String category, String id) {
        LineNotice.showBoardContent(category, id);
        AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    /**
     * Fetches a category's document list and answers with its Gson tree from the callback; the
     * request is posted to the main looper, so board returns before the answer is sent.
     */
    private static void getBoardList(String key, String category) {
        final Gson gson = GsonInstance.getInstance().getGson();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // key and category are captured by the anonymous classes, so they must stay
                // effectively final; the second argument is passed as a fixed 0.
                LineNotice.getBoardList(category, 0, new LineNoticeCallback<DocumentList>() {
                    @Override
                    public void onResult(boolean isSuccess, NoticeCallbackResult<DocumentList> result) {
                        if (isSuccess) {
                            DocumentList docList = result.getData();
                            JsonElement element = gson.toJsonTree(docList);

                            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(element), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        } else {
                            // An empty message stands in when the failure carries no error.
                            String errorString = "";
                            if (result.getError() != null) {
                                errorString = result.getError().toString();
                            }
                            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(errorString), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches one document by category and id and answers with the serialized DocumentContent, or
     * with the error's text on failure.
     */
    private static void getBoardContent(String key, String category, String id) {
        final Gson gson = GsonInstance.getInstance().getGson();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LineNotice.getBoardContent(category, id, new LineNoticeCallback<DocumentContent>() {
                    @Override
                    public void onResult(boolean isSuccess, NoticeCallbackResult<DocumentContent> result) {
                        if (isSuccess) {
                            DocumentContent doc = result.getData();
                            JsonElement element = gson.toJsonTree(doc);

                            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(element), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        } else {
                            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(result.getError().toString()), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Passes cnt.getNewCount() directly to getSuccessJsonString instead of a Gson tree, so the
     * success payload is built from that single value.
     */
    private static void getBoardNewCount(String key, String category) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LineNotice.getBoardNewCount(category, new LineNoticeCallback<BoardNewCount>() {
                    @Override
                    public void onResult(boolean isSuccess, NoticeCallbackResult<BoardNewCount> result) {
                        if (isSuccess) {
                            BoardNewCount cnt = result.getData();
                            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(cnt.getNewCount()), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        } else {
                            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(result.getError().toString()), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        }
                    }
                });
            }
        });
    }

    // get app info
    public static void appInfo(String key, String json) {
        // Fetches AppInfoData from LineNotice on the main looper and answers with its Gson tree;
        // the json argument is not read.
        final Gson gson = GsonInstance.getInstance().getGson();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LineNotice.getAppInfo(new LineNoticeCallback<AppInfoData>() {
                    @Override
                    public void onResult(boolean isSuccess, NoticeCallbackResult<AppInfoData> result) {
                        if (isSuccess) {
                            AppInfoData info = result.getData();
                            JsonElement element = gson.toJsonTree(info);

                            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(element), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        } else {
                            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(result.getError().toString()), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        }
                    }
                });
            }
        });
    }

    // set lineNoticeConfig values
    public static void setNotiValues(String key, String json) {
        // Every field is optional, and each present non-null one updates LineNoticeConfig in the
        // order written. A failure partway through leaves the earlier settings applied and is
        // still answered with an error; parsing again runs outside the try.
        JsonObject obj = (JsonObject) (new JsonParser()).parse(json);

        try {
            // Phase matching is case-sensitive: alpha and beta map to their phases, release and
            // any other non-blank value map to REAL, and a blank value leaves the phase unchanged.
            if (obj.has("phase") && !obj.get("phase").isJsonNull()) {
                String phase = obj.get("phase").getAsString();
                if (StringUtils.isNotBlank(phase)) {
                    if (phase.equals("alpha")) {
                        LineNoticeConfig.setPhase(LineNoticePhase.ALPHA);
                    } else if (phase.equals("beta")) {
                        LineNoticeConfig.setPhase(LineNoticePhase.BETA);
                    } else if (phase.equals("release")) {
                        LineNoticeConfig.setPhase(LineNoticePhase.REAL);
                    } else {
                        LineNoticeConfig.setPhase(LineNoticePhase.REAL);
                    }
                }
            }
            if (obj.has("isNewly") && !obj.get("isNewly").isJsonNull()) {
                LineNoticeConfig.setIsNewly(obj.get("isNewly").getAsBoolean());
            }
            if (obj.has("userId") && !obj.get("userId").isJsonNull()) {
                LineNoticeConfig.setUserId(obj.get("userId").getAsString());
            }
            if (obj.has("countryCode") && !obj.get("countryCode").isJsonNull()) {
                LineNoticeConfig.setCountry(obj.get("countryCode").getAsString());
            }
            if (obj.has("languageCode") && !obj.get("languageCode").isJsonNull()) {
                // The language code is saved in preferences under LANGUAGE_TYPE_SETTING_KEY before
                // it is set on LineNoticeConfig, so both hold the same value.
                LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", obj.get("languageCode").getAsString());
                LineNoticeConfig.setLanguage(obj.get("languageCode").getAsString());
            }
            if (obj.has("timeout") && !obj.get("timeout").isJsonNull()) {
                // timeout is given in seconds; falls back to 10 when not a number
                int timeout = 10;
                try {
                    // getAsString accepts either a JSON number or a string, so the number 30 and
                    // the string 30 padded with spaces both give 30000 ms; text such as abc keeps
                    // the default and gives 10000 ms.
                    timeout = Integer.parseInt(obj.get("timeout").getAsString().trim());
                } catch (NumberFormatException ignored) {
                }
                LineNoticeConfig.setConnectionTimeout(timeout * 1000);
            }
            if (obj.has("extras") && !obj.get("extras").isJsonNull()) {
                JsonObject hashMapObj = obj.get("extras").getAsJsonObject();
                Gson gson = GsonInstance.getInstance().getGson();
                // Guava's TypeToken captures HashMap<String, String> through an anonymous
                // subclass; the serialVersionUID is there because that TypeToken is Serializable.
                Type type = new TypeToken<HashMap<String, String>>() {
                    private static final long serialVersionUID = -998065923905484190L;
                }.getType();

                // Gson reads each extras value as a string, so numbers and booleans become their
                // text, while a nested object or array makes fromJson throw and ends in the catch.
                HashMap<String, String> extras = gson.fromJson(hashMapObj, type);
                LineNoticeConfig.setExtras(extras);
            }
        } catch (Exception e) {
            LogObjects.MAIN_LOG.debug("LAN exception : " + e.getMessage());
            AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString("json get exception : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
            // Returning skips the success response, so the caller gets exactly one answer.
            return;
        }
        AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    /**
     * Passes the popup fields to the registered ForceExitListener; with no listener set it does
     * nothing, and in either case no response is sent under key.
     */
    public static void showNoticePopupForAndroid(String key, String title, String content, String url) {
        if (mExitListener != null) {
            mExitListener.onForceExit(title, content, url);
        }
    }

    /**
     * Static, so one listener serves every request; it is null until init runs, and each init call
     * replaces the previous one.
     */
    private static ForceExitListener mExitListener = null;

    /**
     * Must run before any LAN_NOTI_METHOD_POPUP_ANDROID request for the popup to reach a listener;
     * passing null turns the popup off again.
     */
    public static void init(ForceExitListener blockListener) {
        mExitListener = blockListener;
    }

    /**
     * Builds a NoticeOption from the noticeOption array, adding one showing type per recognised
     * code. For example, [0, 5, 7] adds forceupdate and banner and drops 7; an absent or non-array
     * field returns an empty option.
     */
    private static NoticeOption getNoticeOptionFromJson(JsonObject obj) {
        NoticeOption noticeOption = new NoticeOption();
        if (obj.has(LAN_NOTI_METHOD_NOTICE_OPTION) && obj.get(LAN_NOTI_METHOD_NOTICE_OPTION).isJsonArray()) {
            JsonArray arr = obj.get(LAN_NOTI_METHOD_NOTICE_OPTION).getAsJsonArray();

            int len = arr.size();
            for (int i = 0; i < len; ++i) {
                JsonElement elem = arr.get(i);
                // getAsInt throws on an object, array or non-numeric string element, which notice
                // catches and answers as an error; a duplicate code calls addShowingType again
                // with the same type.
                int flag = elem.getAsInt();
                switch (flag) {
                    case OPTION_IOS_kForceupdate:
                        noticeOption.addShowingType(NotificationType.forceupdate);
                        break;
                    case OPTION_IOS_kMaintenance:
                        noticeOption.addShowingType(NotificationType.maintenance);
                        break;
                    case OPTION_IOS_kUpdate:
                        noticeOption.addShowingType(NotificationType.update);
                        break;
                    case OPTION_IOS_kSystem:
                        noticeOption.addShowingType(NotificationType.system);
                        break;
                    case OPTION_IOS_kPage:
                        noticeOption.addShowingType(NotificationType.page);
                        break;
                    case OPTION_IOS_kBanner:
                        noticeOption.addShowingType(NotificationType.banner);
                        break;
                    case OPTION_IOS_kUnknwon:
                        noticeOption.addShowingType(NotificationType.undefined);
                        break;
                    // Unrecognised codes fall through here and are ignored without an error.
                    default:
                }
            }
        }

        return noticeOption;
    }
}
