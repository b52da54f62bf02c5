/*
 * Stand-in for the billing SDK's reservation answer from the app's shop handler: status 0 with the
 * order id and the address where the store confirms the paid order, or an error status and message.
 */
package jp.quatenex.common.android.billing;

public class ReservationResult {

    public int status;
    public String message;
    public String nhnOrderId;
    public String confirmUrl;
}
