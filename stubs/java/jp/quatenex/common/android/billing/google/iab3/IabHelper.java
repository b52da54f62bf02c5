/*
 * Stand-in for the billing SDK's Google in-app billing helper: the setup callback.
 */
package jp.quatenex.common.android.billing.google.iab3;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
}
