/*
 * Stand-in for the billing SDK's InAppBilling entry point. It keeps the app context and the shop API
 * handlers by name; a purchase runs the named handler's reservation off the main thread, as the SDK
 * does, then asks the purchase's store, and the listener hears the outcome on the main thread.
 * It holds no key and checks no signature; the store answers unpaid unless a test has set it to pay.
 */
package jp.quatenex.common.android.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;

public final class InAppBilling {

    private static Context sContext;
    private static final Map<String, BillingShopApiHandler> sShops = new HashMap<String, BillingShopApiHandler>();

    private InAppBilling() {
    }

    public static void initBilling(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized void setShopServer(String shopName, BillingShopApiHandler handler) {
        sShops.put(shopName, handler);
    }

    /** Where the SDK would report failures; this stand-in sends nothing out. */
    public static void setFailLog(Context context, String url) {
    }

    public static void onDestroyContext() {
        sContext = null;
    }

    public static void purchaseItem(final Activity activity, final BillingListener listener, String shopName,
            final PurchaseInfo info) {
        final Handler main = new Handler(Looper.getMainLooper());
        final BillingShopApiHandler shop;
        synchronized (InAppBilling.class) {
            shop = sShops.get(shopName);
        }
        final BillingManagerGooglePlugin store = info.pg == null ? null : info.pg.getPlugin();
        if (sContext == null || shop == null || store == null) {
            answer(main, listener, BillingResult.failure(BillingError.NOT_READY,
                    ErrorMsgHandler.getMessage(info.locale, BillingError.NOT_READY)));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                ReservationResult reservation = shop.reservePurchase(info);
                if (reservation == null) {
                    result = BillingResult.failure(BillingError.SERVER_ERROR,
                            ErrorMsgHandler.getMessage(info.locale, BillingError.SERVER_ERROR));
                } else if (reservation.status != 0) {
                    result = BillingResult.failure(reservation.status, reservation.message);
                } else {
                    result = store.pay(info, reservation);
                }
                answer(main, listener, result);
            }
        }, "billing-purchase").start();
    }

    private static void answer(Handler main, final BillingListener listener, final BillingResult result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(result);
            }
        });
    }
}
