/*
 * Stand-in for the billing SDK's Google store plugin. There is no store here: once set up, the store
 * takes no payment, so a purchase answers unpaid, unless a test's own call (setPaysForTest) has set it
 * to pay. A paid purchase is confirmed at the reservation's confirm address on the shop server, whose
 * answer becomes the result's returnParam. No key is held and no signature checked.
 */
package jp.quatenex.common.android.billing.google;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.gson.JsonObject;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;

public class BillingManagerGooglePlugin {

    private static volatile boolean sPays;

    private volatile boolean mSetUp;

    /** Creates the plugin and registers it as the Google store's. */
    public static void create() {
        PG.GOOGLE.setPlugin(new BillingManagerGooglePlugin());
    }

    /** Tests only: makes the store pay (true) or not (false, the default). */
    public static void setPaysForTest(boolean pays) {
        sPays = pays;
    }

    public void setupIAB(Context context, IabHelper.OnIabSetupFinishedListener listener) {
        mSetUp = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void disposeIab() {
        mSetUp = false;
    }

    /** The store's purchase screen result; true when it is this plugin's to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mSetUp && requestCode == GoogleConfig.requestCodePurchase;
    }

    /** The store's answer for a reserved purchase (called off the main thread). */
    public BillingResult pay(PurchaseInfo info, ReservationResult reservation) {
        if (!mSetUp) {
            return failure(info, BillingError.NOT_READY);
        }
        if (!sPays) {
            return failure(info, BillingError.NOT_PAID);
        }
        try {
            JsonObject purchase = new JsonObject();
            purchase.addProperty("orderId", reservation.nhnOrderId);
            purchase.addProperty("productId", info.productId);
            purchase.addProperty("userHash", info.userHash);
            purchase.addProperty("purchaseToken", UUID.randomUUID().toString());
            HttpURLConnection connection = (HttpURLConnection) new URL(reservation.confirmUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(purchase.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return failure(info, BillingError.SERVER_ERROR);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
            }
            BillingResult paid = new BillingResult();
            paid.result = true;
            paid.returnParam = new String(body.toByteArray(), StandardCharsets.UTF_8);
            return paid;
        } catch (Exception e) {
            return failure(info, BillingError.SERVER_ERROR);
        }
    }

    private static BillingResult failure(PurchaseInfo info, int status) {
        return BillingResult.failure(status, ErrorMsgHandler.getMessage(info.locale, status));
    }
}
