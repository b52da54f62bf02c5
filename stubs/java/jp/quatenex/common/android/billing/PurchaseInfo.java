/*
 * Stand-in for the billing SDK's purchase request: what to buy, for whom, through which store.
 */
package jp.quatenex.common.android.billing;

import java.util.Locale;

public class PurchaseInfo {

    public String productId;
    public String userHash;
    public Locale locale;
    public PG pg;

    @Override
    public String toString() {
        return "PurchaseInfo{productId=" + productId + ", locale=" + locale + ", pg=" + pg + "}";
    }
}
