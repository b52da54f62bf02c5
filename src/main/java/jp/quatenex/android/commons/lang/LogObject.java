/*
 * Formats each message and writes it to android.util.Log under the tag given at construction.
 * Every level goes through print, which appends a stack trace when there is one.
 */
package jp.quatenex.android.commons.lang;

import android.util.Log;

import jp.quatenex.android.commons.AppConfig;

/**
 * A tagged writer to android.util.Log. A Throwable logs with its stack trace. verbose and debug
 * write only while AppConfig.isDebug().
 */
public class LogObject {

	protected final String tag;

	public LogObject(String tag) {
		this.tag = tag;
	}

	public void verbose(Object msg) {
		if (AppConfig.isDebug()) {
			print(Log.VERBOSE, msg, null);
		}
	}

	public void debug(Object msg) {
		if (AppConfig.isDebug()) {
			print(Log.DEBUG, msg, null);
		}
	}

	public void info(Object msg) {
		print(Log.INFO, msg, null);
	}

	public void warn(Object msg) {
		print(Log.WARN, msg, null);
	}

	public void warn(String msg, Throwable t) {
		print(Log.WARN, msg, t);
	}

	public void error(Object msg) {
		print(Log.ERROR, msg, null);
	}

	public void error(String msg, Throwable t) {
		print(Log.ERROR, msg, t);
	}

	private void print(int priority, Object msg, Throwable t) {
		// A Throwable passed as the message also supplies the trace, so error(e) logs e's toString
		// followed by its stack.
		if (t == null && msg instanceof Throwable) {
			t = (Throwable) msg;
		}
		// String.valueOf turns a null message into the text null instead of failing.
		String text = String.valueOf(msg);
		if (t != null) {
			text = text + '\n' + Log.getStackTraceString(t);
		}
		Log.println(priority, tag, text);
	}
}
