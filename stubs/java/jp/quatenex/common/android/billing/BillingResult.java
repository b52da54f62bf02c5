/*
 * Stand-in for the billing SDK's purchase outcome: paid (with the shop server's confirmation as
 * returnParam) or not (with the error).
 */
package jp.quatenex.common.android.billing;

public class BillingResult {

    public boolean result;
    public BillingError error;
    public String returnParam;

    public static BillingResult failure(int status, String message) {
        BillingResult failed = new BillingResult();
        failed.error = new BillingError();
        failed.error.status = status;
        failed.error.statusMessage = message;
        return failed;
    }
}
