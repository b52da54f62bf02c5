/*
 * Stand-in for the billing SDK's payment gateways (stores); each holds the plugin created for it.
 */
package jp.quatenex.common.android.billing;

import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;

public enum PG {
    GOOGLE;

    private BillingManagerGooglePlugin mPlugin;

    public BillingManagerGooglePlugin getPlugin() {
        return mPlugin;
    }

    public void setPlugin(BillingManagerGooglePlugin plugin) {
        mPlugin = plugin;
    }
}
