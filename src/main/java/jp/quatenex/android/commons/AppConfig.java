package jp.quatenex.android.commons;

import jp.quatenex.android.commons.lang.Phase;

/**
 * The library's settings, set once by the application from its settings. Until then they hold the
 * most restrictive values: release phase, no debug output, no statistics sent.
 */
public final class AppConfig {

	private static volatile Phase phase = Phase.RELEASE;
	private static volatile boolean debug;
	private static volatile boolean nstatSendable;
	private static volatile Phase nstatPhase = Phase.RELEASE;

	private AppConfig() {
	}

	/**
	 * synchronized so one caller writes all four at a time; readers take each volatile field alone
	 * and may see a mix during a call.
	 */
	public static synchronized void setup(Phase phase, boolean debug, boolean nstatSendable, Phase nstatPhase) {
		// A null phase falls back to RELEASE, as before setup.
		AppConfig.phase = (phase == null) ? Phase.RELEASE : phase;
		AppConfig.debug = debug;
		AppConfig.nstatSendable = nstatSendable;
		AppConfig.nstatPhase = (nstatPhase == null) ? Phase.RELEASE : nstatPhase;
	}

	public static Phase getPhase() {
		return phase;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isNstatSendable() {
		return nstatSendable;
	}

	public static Phase getNstatPhase() {
		return nstatPhase;
	}
}
