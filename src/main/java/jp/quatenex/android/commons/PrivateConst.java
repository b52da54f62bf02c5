package jp.quatenex.android.commons;

import jp.quatenex.android.commons.lang.LogObject;

/**
 * For use inside the library; its log writes under the tag CommonsCore.
 */
public final class PrivateConst {

	/** The log of the library itself. */
	public static final LogObject COMMONS_CORE_LOG_OBJECT = new LogObject("CommonsCore");

	private PrivateConst() {
	}
}
