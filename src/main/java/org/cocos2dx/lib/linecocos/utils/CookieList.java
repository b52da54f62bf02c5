/*
 * Holds an ordered list of cookie name/value pairs and renders them as a Cookie header value.
 * Duplicate names are kept. getCookieValue returns the first match, or "" when no name matches.
 */
package org.cocos2dx.lib.linecocos.utils;

import java.util.ArrayList;
import java.util.List;

public class CookieList {

    protected List<CookieData> cookieList = new ArrayList<CookieList.CookieData>();


    public class CookieData {

        public String cookieName;
        public String cookieValue;


        public CookieData(String cookieName, String cookieValue) {
            this.cookieName = cookieName;
            this.cookieValue = cookieValue;
        }


        public String getCookiePairStr() {
            return cookieName + "=" + cookieValue;
        }
    }


    public void addCookieData(String name, String value) {
        addCookieData(new CookieData(name, value));
    }


    public void addCookieData(CookieData cookieData) {
        cookieList.add(cookieData);
    }


    public List<CookieData> getCookieList() {
        return cookieList;
    }


    public String getCookieValue(String name) {

        for (CookieData cookie : cookieList) {
            if (cookie.cookieName.equals(name)) {
                return cookie.cookieValue;
            }
        }

        return "";
    }


    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        for (CookieData cookie : cookieList) {
            // Each pair is followed by "; ", so the result ends with a separator. For example, a=1
            // and b=2 give "a=1; b=2; ", and an empty list gives an empty string.
            sb.append(cookie.getCookiePairStr()).append("; ");
        }

        return sb.toString();
    }

}
