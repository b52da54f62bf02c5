/*
 * Stand-in for the billing SDK's Google store settings: the request code of the store's purchase
 * screen, whose result the activity hands back to the plugin.
 */
package jp.quatenex.common.android.billing.google;

public final class GoogleConfig {

    public static int requestCodePurchase = 2001;

    private GoogleConfig() {
    }
}
