package jp.quatenex.android.commons.nstat;

/** The application's first launch after installation ("bas.initialize"). */
public class InitializeEvent extends Event {
    /**
     * LCSSender sends this as "a" = "bas.initialize", with pageType as "nsc".
     */
    public InitializeEvent(String pageType) {
        super(pageType, "bas", "initialize", null);
    }
}
