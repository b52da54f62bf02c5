/*
 * Checked exception declared by LocaleSelectSet's set and setDefault; it carries only a message.
 */
package jp.quatenex.android.commons.util;

public class NotSupportedLocaleException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotSupportedLocaleException(String message) {
        super(message);
    }
}
