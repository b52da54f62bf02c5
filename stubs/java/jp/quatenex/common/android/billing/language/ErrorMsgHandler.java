/*
 * Stand-in for the billing SDK's error messages: the text shown for a billing error code.
 */
package jp.quatenex.common.android.billing.language;

import java.util.Locale;

public final class ErrorMsgHandler {

    private ErrorMsgHandler() {
    }

    /** The message for code; this stand-in has its messages in English only. */
    public static String getMessage(Locale locale, int code) {
        switch (code) {
            case 291:
                return "Billing is not ready.";
            case 292:
                return "The shop server could not be reached. Please try again later.";
            case 301:
                return "The purchase could not be made.";
            case 302:
                return "The payment was not made.";
            default:
                return "Billing error (" + code + ").";
        }
    }
}
