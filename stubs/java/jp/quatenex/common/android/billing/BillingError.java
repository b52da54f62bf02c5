/*
 * Stand-in for the billing SDK's error: a status code and its message.
 */
package jp.quatenex.common.android.billing;

public class BillingError {

    /** The billing module, the shop handler or the store was not set up for this purchase. */
    public static final int NOT_READY = 291;
    /** The shop server could not be reached or gave no usable answer. */
    public static final int SERVER_ERROR = 292;
    /** The store took no payment. */
    public static final int NOT_PAID = 302;

    public int status;
    public String statusMessage;
}
