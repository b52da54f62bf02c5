package jp.quatenex.android.commons.util;

import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.lang.Phase;

/**
 * アプリ内で発生したエラーをレポートする.
 */
public final class ErrorReporter implements UncaughtExceptionHandler {

    private final ErrorReportMaker reportMaker;
    private final Context context;
    private final String projectId;
    private final Phase phase;
    private final UncaughtExceptionHandler originalHandler;
    /**
     * volatile because setFilter() may run on another thread than the one handling the crash.
     */
    private volatile ErrorReportFilter filter;

    public ErrorReporter(Context context, String projectId) {
        this(context, projectId, null, null, null);
    }

    public ErrorReporter(Context context, String projectId, Phase phase) {
        this(context, projectId, phase, null, null);
    }

    public ErrorReporter(Context context, String projectId, Phase phase, UncaughtExceptionHandler originalHandler, ErrorReportMaker reportMaker) {
        // Throws NullPointerException on a null context. Only the application context is kept,
        // because the handler lives for the whole process.
        this.context = context.getApplicationContext();
        this.projectId = projectId;
        this.phase = phase;
        this.originalHandler = originalHandler;
        this.reportMaker = (reportMaker == null) ? DefaultErrorReportMaker.getInstance() : reportMaker;
        ErrorReportSender.INSTANCE.setContext(this.context);
    }

    /**
     * エラーレポートを作成する.
     * <p/>
     * 
     * @param context コンテキスト
     * @param e エラー
     * @return レポート文字列
     * @deprecated {@link DefaultErrorReportMaker#makeReport(Context, String, Throwable)}
     */
    @Deprecated
    public static String makeReport(Context context, Throwable e) {
        return makeReport(context, e, null);
    }

    /**
     * エラーレポートを作成する.
     * <p/>
     * 
     * @param context コンテキスト
     * @param e エラー
     * @param errorMsg メッセージ
     * @return レポート文字列
     * @deprecated {@link DefaultErrorReportMaker#makeReport(Context, String, Throwable)}
     */
    @Deprecated
    public static String makeReport(Context context, Throwable e, String errorMsg) {
        return DefaultErrorReportMaker.getInstance().makeReport(context, errorMsg, e);
    }
    
    /**
     * 現在のデフォルトUncaughtExceptionHandlerにフィルタをセットする
     */
    public static void setFilterAtCurrentReporter(ErrorReportFilter filter) {
        UncaughtExceptionHandler handler;
        synchronized (ErrorReporter.class) {
            handler = Thread.getDefaultUncaughtExceptionHandler();
        }
        // The filter is attached only when the current default handler is an ErrorReporter.
        // Otherwise the call has no effect.
        if (handler instanceof ErrorReporter) {
            ((ErrorReporter) handler).setFilter(filter);
        }        
    }

    /**
     * ErrorReporterをデフォルトのUncaughtExceptionHandlerとして登録する.
     * <p/>
     * 
     * @param context コンテキスト
     * @deprecated {@code setup(Context context, String projectId)}を使用すること。
     */
    @Deprecated
    public static void setup(Context context) {
        setup(context, null, null);
    }

    /**
     * {@code setup(Context context, String projectId, null)}を呼び出す.
     * 
     * @param context コンテキスト
     * @param projectId projectId
     * @see ErrorReportSender#INSTANCE
     */
    public static void setup(Context context, String projectId) {
        setup(context, projectId, null);
    }

    /**
     * {@link UncaughtExceptionHandler}をセットアップする.
     * <p/>
     * 既存のデフォルトハンドラがErrorReporter以外であれば、処理後にそれを呼び出す。
     * 
     * @param context
     * @param projectId プロジェクトID
     * @param phase {@link Phase}
     * @see ErrorReportSender#INSTANCE
     */
    public static void setup(Context context, String projectId, Phase phase) {
        UncaughtExceptionHandler currentHandler = null;
        synchronized (ErrorReporter.class) {
            currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        // An existing ErrorReporter is not chained, so calling setup twice does not report each
        // crash twice; the handler it chains is chained instead.
        if (currentHandler instanceof ErrorReporter) {
            currentHandler = ((ErrorReporter) currentHandler).originalHandler;
        }

        setup(context, projectId, phase, currentHandler, null);
    }
    
    /**
     * {@link UncaughtExceptionHandler}をセットアップする.
     * <p/>
     * 特殊な運用のために呼び出し元から個別にUncaughtExceptionHandlerを指定したい場合に使う。
     * 
     * @param context
     * @param projectId プロジェクトID
     * @param originalHandler レポート送信後に呼び出すHandler
     * @param reportMaker ErrorReportMakerの個別実装を渡すことができる。
     * @see ErrorReportSender#INSTANCE
     */
    public static void setup(Context context, String projectId, Phase phase, UncaughtExceptionHandler originalHandler, ErrorReportMaker reportMaker) {
        // Replaces the process-wide default handler. A handler set by this overload is chained
        // only when passed in as originalHandler.
        final ErrorReporter errorReporter = new ErrorReporter(context, projectId, phase, originalHandler, reportMaker);

        try {
            Thread.setDefaultUncaughtExceptionHandler(errorReporter);
        }
        catch (Exception e) {
            PrivateConst.COMMONS_CORE_LOG_OBJECT.warn("setup failded", e);
        }
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable e) {
        // Read once into a local, so a concurrent setFilter() cannot change the filter partway
        // through.
        ErrorReportFilter filter = this.filter;
        
        String errorMsg = reportMaker.makeReport(context, null, e);
        ErrorReportData errorData = new ErrorReportData(projectId, phase, ErrorReportLevel.WARN, errorMsg, e, context);

        if (filter != null) {
        	errorData = filter.doFilter(errorData);
        }
        
        if (errorData != null) {
            ErrorReportSender.INSTANCE.send(errorData);
        }

        // Chained after sending, so the previous handler, which may end the process, runs last.
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, e);
        }
    }
    
    public void setFilter(ErrorReportFilter filter) {
    	this.filter = filter;
	}
}
