/*
 * Wraps android.util.Log so output can be switched by a single static threshold and each message
 * is prefixed with a method name and line number. For the two-argument forms those come from the
 * calling frame; for the forms that take a Throwable they come from the frame where that Throwable
 * was created.
 */
package com.linecorp.game.authadapter.android.util;

public class Log {
	
    /** Log 출력 레벨 참고 */
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int ERROR = 6;
    public static final int NONE = 8;
    
    /**
     * Starts at NONE, which is higher than every message level, so nothing is printed until
     * setLoggingLevel lowers it.
     */
    private static int mLoggingLevel = Log.NONE;

    private Log() {    	
    	/**
    	 * 생성자 감추기 위해 private 로 선언하여
    	 * util 클래스로 사용되도록 한다.
    	 */
    }

    public static void setLoggingLevel(int LoggingLevel) {
    	mLoggingLevel = LoggingLevel;
    }

    public static boolean isLoggable(String tag, int level) {
    	// The tag is ignored; for example, a threshold of 4 lets info and error messages through
    	// but drops debug ones.
    	return level >= mLoggingLevel;
    }

    public static int d(String tag, String msg) {
        int ret = -1;
        if (Log.isLoggable(tag, Log.DEBUG)) {
        	// Index 1 is the frame that called d, because index 0 is this method itself.
        	StackTraceElement ste = new Throwable().getStackTrace()[1];        	
            ret = android.util.Log.d(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg);
        }
        
        // -1 means the message was suppressed; otherwise this is whatever android.util.Log
        // returned.
        return ret;
    }

    public static int d(String tag, String msg, Throwable tr) {
        int ret = -1;
        if (Log.isLoggable(tag, Log.DEBUG)) {
        	// The prefix names where the Throwable was created, which may not be where it is being
        	// logged.
        	StackTraceElement ste = tr.getStackTrace()[0];
            ret = android.util.Log.d(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg, tr);
        }
        
        return ret;
    }

    public static int i(String tag, String msg) {
        int ret = -1;
        if (Log.isLoggable(tag, Log.INFO)) {
        	StackTraceElement ste = new Throwable().getStackTrace()[1];        	
            ret = android.util.Log.i(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg);
        }
        
        return ret;
    }

    public static int i(String tag, String msg, Throwable tr) {
        int ret = -1;
        if (Log.isLoggable(tag, Log.INFO)) {
        	StackTraceElement ste = tr.getStackTrace()[0];
            ret = android.util.Log.i(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg, tr);
        }
        
        return ret;
    }

    public static int e(String tag, String msg) {
        int ret = -1;
        if (Log.isLoggable(tag, Log.ERROR)) {
        	StackTraceElement ste = new Throwable().getStackTrace()[1];        	
            ret = android.util.Log.e(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg);
        }
        
        return ret;
    }

    public static int e(String tag, String msg, Throwable tr) {
        int ret = -1;
        if (Log.isLoggable(tag, Log.ERROR)) {
        	StackTraceElement ste = tr.getStackTrace()[0];
            ret = android.util.Log.e(tag, "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg, tr);
        }
        
        return ret;
    }

}
