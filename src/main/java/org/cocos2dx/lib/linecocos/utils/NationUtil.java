/*
 * Works out an upper-case country code, using the SIM's ISO country first and the current locale's
 * country as a fallback, both upper-cased with Locale.US. Each result is cached in a static field
 * the first time it is asked for, so later SIM or locale changes are not seen. An empty string
 * marks a lookup that found nothing.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

import jp.quatenex.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.LineCocosApplication;

public class NationUtil {


    private static String mNationCode = null;
    private static String mSimNationCode = null;

    public static String getNationCode() {
        if (mNationCode == null) {
            // The cache is set to "" before the lookup, so a device with neither a SIM country nor
            // a locale country returns "" from now on. setNationCode overwrites the cache, and if
            // it sets null, the next call computes the code again.
            mNationCode = "";
            String simNationCode = getSimNationCode();
            if (simNationCode == null) {
                Locale currentLocale = LineCocosApplication.getContext().getResources().getConfiguration().locale;
                String country = currentLocale.getCountry();
                if (!StringUtils.isEmpty(country)) {
                    mNationCode = country.toUpperCase(Locale.US);
                }
            } else {
                mNationCode = simNationCode;
            }
        }

        return mNationCode;
    }

    public static String getSimNationCodeOrEmptyString() {
        if (mSimNationCode == null) {
            mSimNationCode = "";
            String simNationCode = getSimNationCode();
            if (simNationCode != null) {
                mSimNationCode = simNationCode;
            }
        }
        LogObjects.MAIN_LOG.debug("Sim Nation Code = " + mSimNationCode);
        return mSimNationCode;
    }

    private static String getSimNationCode() {
        TelephonyManager tm = (TelephonyManager)LineCocosApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String nationCode = tm.getSimCountryIso();
            if (StringUtils.isNotEmpty(nationCode)) {
                return nationCode.toUpperCase(Locale.US);
            }
        }
        return null;
    }

    /**
     * Returns the operator string as reported, or "00000" when there is no telephony service or
     * the value is empty.
     */
    public static String getNetworkOperator() {
        TelephonyManager tm = (TelephonyManager)LineCocosApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String ret = null;
        if (tm != null) {
            ret = tm.getNetworkOperator();
        }
        if (StringUtils.isEmpty(ret)) {
            ret = "00000";
        }
        return ret;
    }

    @Deprecated
    public static void setNationCode(String nationCodeFromServer) {
        mNationCode = nationCodeFromServer;
    }

}
