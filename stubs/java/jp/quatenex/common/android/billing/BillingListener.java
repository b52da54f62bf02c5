/*
 * Stand-in for the billing SDK's purchase listener: hears a purchase's outcome on the main thread.
 */
package jp.quatenex.common.android.billing;

public interface BillingListener {

    void onPurchaseResult(BillingResult result);
}
