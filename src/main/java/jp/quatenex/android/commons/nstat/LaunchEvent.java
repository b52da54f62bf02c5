/*
 * Fixes the area and item, so callers give only the page type.
 */
package jp.quatenex.android.commons.nstat;

/** The application's launch ("bas.launch"). */
public class LaunchEvent extends Event {
    public LaunchEvent(String pageType) {
        super(pageType, "bas", "launch", null);
    }
}
