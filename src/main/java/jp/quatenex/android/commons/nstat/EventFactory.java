package jp.quatenex.android.commons.nstat;

/**
 * Makes the events of one page type (the application's nStat service code).
 */
public class EventFactory {
    protected final String pageType;

    public EventFactory(String pageType) {
        // Every event made carries this factory's pageType, which LCSSender sends as the "nsc"
        // parameter.
        this.pageType = pageType;
    }

    public Event newEvent(String areaCode, String itemCode) {
        return new Event(pageType, areaCode, itemCode, null);
    }
}
