/*
 * Resolves a language tag. A language saved in preferences wins; otherwise the device locale is
 * mapped to tags such as zh-Hans, zh-Hant, pt-BR, pt-PT and id. The result fills an
 * Accept-Language header map and a terms language limited to four values.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.android.commons.lang.StringUtils;

public class LanguageUtil {

    /**
     * Examples: zh_CN gives zh-Hans, zh_TW gives zh-Hant, pt_BR gives pt-BR, any other Portuguese
     * gives pt-PT, and the older code in becomes id. Other locales give only the language part, so
     * en_US gives en and zh_HK gives zh.
     */
    public static String getLanguage(Context context) {
        Locale loc = context.getResources().getConfiguration().locale;
        String language = loc.getLanguage();
        String locString = loc.toString();
        if (Locale.SIMPLIFIED_CHINESE.toString().equals(locString)) {
            language = "zh-Hans";
        } else if (Locale.TRADITIONAL_CHINESE.toString().equals(locString)) {
            language = "zh-Hant";
        } else if (language.equals("pt")) {
            if (loc.getCountry().equals("BR")) {
                language = "pt-BR";
            } else {
                language = "pt-PT";
            }
        } else if ("in".equals(language)) {
            language = "id";
        }
        return language;
    }

    public static String getTermsLanguage(Context context) {
        String strLang = LanguageUtil.getLanguageUseSavedLang(context);
        // Matching ignores case. Anything outside these four, zh-Hans included, falls back to en.
        if (!"ko".equalsIgnoreCase(strLang) && !"en".equalsIgnoreCase(strLang) && !"ja".equalsIgnoreCase(strLang) && !"zh-Hant".equalsIgnoreCase(strLang)) {
            strLang = "en";
        }
        return strLang;
    }

    public static Map<String, String> getAcceptLanguageHeader(Context context) {
        Map<String, String> header = new HashMap<String,String>();
        header.put("Accept-Language", LanguageUtil.getLanguageUseSavedLang(context));
        return header;
    }

    public static String getLanguageUseSavedLang(Context context) {
        LCPrefUtil prefUtil = LCPrefUtil.getInstance();
        // check for saved language in preference.
        String userSettingLang = prefUtil.getString("LANGUAGE_TYPE_SETTING_KEY", "");
        if (StringUtils.isEmpty(userSettingLang)) {
            return LanguageUtil.getLanguage(context);
        } else {
            return userSettingLang;
        }
    }

}
