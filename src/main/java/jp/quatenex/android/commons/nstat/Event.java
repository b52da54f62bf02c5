package jp.quatenex.android.commons.nstat;

import jp.quatenex.android.commons.annotation.Immutable;

/**
 * One statistics event: the page type (nsc), the area and item codes (sent as "area.item") and an
 * optional document id.
 */
@Immutable
public class Event {
    public final String pageType;
    public final String areaCode;
    public final String itemCode;
    public final String docId;

    public Event(String pageType, String areaCode, String itemCode, String docId) {
        this.pageType = pageType;
        this.areaCode = areaCode;
        this.itemCode = itemCode;
        this.docId = docId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{pageType=" + pageType + ",areaCode=" + areaCode
                + ",itemCode=" + itemCode + ",docId=" + docId + '}';
    }
}
