/*
 * Stand-in for the billing SDK's shop API handler: the app's hook that reserves an order on its shop
 * server before the store takes payment.
 */
package jp.quatenex.common.android.billing;

public interface BillingShopApiHandler {

    /** Called off the main thread; status 0 lets the purchase go on to the store. */
    ReservationResult reservePurchase(PurchaseInfo info);
}
