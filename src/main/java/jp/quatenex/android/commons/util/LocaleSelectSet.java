package jp.quatenex.android.commons.util;

import java.util.Locale;

/**
 * A set of supported locales, of those the ones set (offered), and a default; selects the locale
 * to use for a wanted one.
 */
public interface LocaleSelectSet {
    LocaleFlag getDefault();

    boolean isSet(LocaleFlag key);

    boolean isSupported(LocaleFlag key);

    /**
     * Only set and setDefault declare NotSupportedLocaleException. The changes to the supported
     * set never throw it.
     */
    void set(LocaleFlag... localeFlag) throws NotSupportedLocaleException;

    void setAll();

    void setDefault(LocaleFlag localeFlag) throws NotSupportedLocaleException;

    void setSupported(LocaleFlag... localeFlag);

    void setSupportedAll();

    Locale select(Locale locale);

    LocaleFlag selectFlag(Locale locale);

    void unset(LocaleFlag... localeFlag);

    void unsetAll();

    void unsetSupported(LocaleFlag... localeFlag);

    void unsetSupportedAll();
}
