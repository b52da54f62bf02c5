/*
 * Stand-in for the billing SDK's Google in-app billing result: a response code (0 is success).
 */
package jp.quatenex.common.android.billing.google.iab3;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
