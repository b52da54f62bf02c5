package jp.quatenex.android.commons.util;

import java.util.Locale;

/**
 * The locales an application may offer.
 */
public enum LocaleFlag {
    en(Locale.ENGLISH),
    ja(Locale.JAPANESE),
    ko(Locale.KOREAN),
    zh_cn(Locale.SIMPLIFIED_CHINESE),
    zh_tw(Locale.TRADITIONAL_CHINESE),
    th(new Locale("th")),
    id(new Locale("id"));

    public final Locale locale;

    LocaleFlag(Locale locale) {
        this.locale = locale;
    }

    /**
     * The flag of the locale's language and country, else of its language alone; null when none
     * matches.
     */
    public static LocaleFlag getInstance(Locale locale) {
        if (locale == null) {
            return null;
        }
        // Holds the first flag with the same language and no country, used when no flag matches
        // both language and country.
        LocaleFlag byLanguage = null;
        for (LocaleFlag flag : values()) {
            if (flag.locale.getLanguage().equals(locale.getLanguage())) {
                if (flag.locale.getCountry().equals(locale.getCountry())) {
                    // Language and country both match, e.g. zh_TW gives zh_tw.
                    return flag;
                }
                if (byLanguage == null && flag.locale.getCountry().length() == 0) {
                    byLanguage = flag;
                }
            }
        }
        // For example, ja_JP gives ja by language alone. zh_HK gives null, since both zh flags
        // have a country.
        return byLanguage;
    }
}
