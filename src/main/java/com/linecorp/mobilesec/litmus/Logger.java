/*
 * Reports detection events to a remote endpoint as a URL-encoded form POST. Each Logging overload
 * first asks isFuncEnabled whether the static masks allow the event. It then gets the shared app
 * and device fields from buildParams, adds the event code and any lists, and passes the result to
 * postAsync, which sends it on a new thread. Nearly every value goes through ByteEncoder.encode,
 * then Base64, then URLEncoder, and each field name comes from ParamKeys.get by index. The masks
 * and game fields are process-wide statics set through the setters, so they affect every later
 * call.
 */
package com.linecorp.mobilesec.litmus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class Logger {
    /**
     * Event codes passed as method. isFuncEnabled maps each code to one func_option bit, and codes
     * 0x06 and 0x07 share a single bit. DEFAULT matches no bit, so it is never logged.
     */
    public static final int DEFAULT = 0x00;
    public static final int CHECK_CHEAT = 0x02;
    public static final int CHECK_ROOT  =  0x01;
    public static final int CHECK_AVD  =  0x03;
    public static final int CHECK_ADB  =  0x04;
    public static final int CHECK_BLUESTACKS  =  0x05;
    public static final int CHECK_MOBIZEN_USB  =  0x06;
    public static final int CHECK_MOBIZEN_OTHER  =  0x07;
    public static final int CHECK_INTEGRITY  =  0x08;

    /**
     * Values sent under ParamKeys index 98, chosen in buildParams from LitmusLine.getCDN(); any
     * other CDN value leaves the field out.
     */
    public static final int HSP_IDTYPE    = 0x01;
    public static final int LINE_IDTYPE   = 0x02;
    public static final int BAND_IDTYPE   = 0x03;

    /**
     * Optional game fields, each sent only when non-null. Any setter also sets gameInfoSet, which
     * lets logging run even when option is 0.
     */
    private static String gameVersion = null;
    private static String gameUserId = null;
    private static String gameUdid = null;
    private static boolean gameInfoSet = false;

    /**
     * option bits choose the optional device fields in buildParams, and option 0 disables logging
     * unless game info is set. func_option bits choose which event codes are logged.
     */
    public static long option = LitmusLine.Log_Opt.OPT_ALL;
    public static long func_option = LitmusLine.Log_Func_Opt.OPT_ALL;

    public static void setFuncLogOpt(long flag) {
        func_option = flag;
    }
    public static void setLogOpt(long flag) {
        option = flag;
    }
    public static void setGameVersion(String version) {
        gameVersion = version;
        gameInfoSet = true;
    }
    public static void setGameUserID(String userid) {
        gameUserId = userid;
        gameInfoSet = true;
    }
    public static void setGameUDID(String udid) {
        gameUdid = udid;
        gameInfoSet = true;
    }
    /**
     * Clears all game fields, so option alone again decides whether logging runs.
     */
    public static void setLogDefault() {
        gameUserId = null;
        gameUdid = null;
        gameVersion = null;
        gameInfoSet = false;
    }
    private static boolean isFuncEnabled(int method)
    {
        // If the setters were only ever given null, gameInfoSet is reset here, so a null-only
        // setter call cannot keep logging enabled under option 0.
        if( gameUdid == null && gameVersion == null && gameUserId == null)
        {
            gameUserId = null;
            gameUdid = null;
            gameVersion = null;
            gameInfoSet = false;
        }
        // For example, option 0 with no game info returns false whatever func_option holds. With
        // game info set, the func_option checks below still apply.
        if( option == 0 && gameInfoSet == false)
            return false;
        // Each branch needs both the matching code and its bit; an unrecognized code falls through
        // to false.
        if( method == CHECK_ROOT && (func_option & LitmusLine.Log_Func_Opt.OPT_CHECK_ROOT) > 0)
            return true;
        if( method == CHECK_CHEAT && (func_option & LitmusLine.Log_Func_Opt.OPT_CHECK_CHEAT) > 0 )
            return true;
        if ( method == CHECK_AVD && (func_option & LitmusLine.Log_Func_Opt.OPT_CHECK_AVD) > 0)
            return true;
        if ( method == CHECK_ADB && (func_option & LitmusLine.Log_Func_Opt.OPT_CHECK_ADB) > 0)
            return true;
        if ( method == CHECK_BLUESTACKS && (func_option & LitmusLine.Log_Func_Opt.OPT_CHECK_BLUESTACKS) > 0)
            return true;
        if ( (method == CHECK_MOBIZEN_USB || method == CHECK_MOBIZEN_OTHER) && (func_option & LitmusLine.Log_Func_Opt.OPT_CHECK_MOBIZEN) > 0)
            return true;
        if ( method == CHECK_INTEGRITY && (func_option & LitmusLine.Log_Func_Opt.OPT_CHECK_INTEG) > 0)
            return true;
        return false;
    }
    /**
     * Logs an event along with up to three string lists. If any list is non-null, all three fields
     * 54 to 56 are added, and a null list contributes an encoded empty string. Each element is
     * followed by '^', so ["a","b"] becomes "a^b^".
     */
    public static void Logging(Context context, int method, ArrayList arrResourceList, ArrayList arrRunningProcessList, ArrayList arrInstalledAppList) {
        if ( isFuncEnabled(method) == false)
            return;
        List postParams = buildParams(context);
        String param = null;	
        if( arrResourceList != null || arrRunningProcessList != null || arrInstalledAppList != null)
        {
            StringBuilder readBuilder = new StringBuilder(); 
            if (arrResourceList != null)
            for (String rLine : (ArrayList<String>) arrResourceList) 
            { 
                readBuilder.append(rLine + "^"); 
            }
            try
            {
                // The resource list is URL-encoded both before ByteEncoder and after Base64, while
                // the other two lists are URL-encoded only afterward. getBytes uses the platform
                // default charset.
                param = URLEncoder.encode(readBuilder.toString(), "utf-8");
                param=new String(Base64.encode(ByteEncoder.encode( param.getBytes())));
                param=URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(54), param));
            readBuilder = new StringBuilder(); 
            if (arrRunningProcessList != null)
            for (String rLine : (ArrayList<String>) arrRunningProcessList) 
            { 
                readBuilder.append(rLine + "^"); 
            }
            param = new String(Base64.encode(ByteEncoder.encode( readBuilder.toString().getBytes() )));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(55), param));
            readBuilder = new StringBuilder(); 
            if (arrInstalledAppList != null)
            for (String rLine : (ArrayList<String>) arrInstalledAppList) 
            { 
                readBuilder.append(rLine + "^"); 
            }
            param = new String(Base64.encode(ByteEncoder.encode( readBuilder.toString().getBytes() )));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(56), param));
        }
        // The event code is sent as its decimal text under index 57, e.g. CHECK_ADB becomes "4".
        param = new String(Base64.encode(ByteEncoder.encode( String.valueOf(method).getBytes() )));
        try
        {
            param = URLEncoder.encode( param, "utf-8");
        }catch (UnsupportedEncodingException e) {}
        postParams.add(new BasicNameValuePair(ParamKeys.get(57), param));
        postAsync(postParams);
        return;
    }
    /**
     * Logs only the event code. Here the Base64 text is added without the URLEncoder step used in
     * the list overload.
     */
    public static void Logging(Context context, int method) {
        if ( isFuncEnabled(method) == false) {
            return;
        }
        List postParams = buildParams(context);
        String param = new String(Base64.encode(ByteEncoder.encode( String.valueOf(method).getBytes() )));
        postParams.add(new BasicNameValuePair(ParamKeys.get(57), param));
        postAsync(postParams);
        return;
    }
    /**
     * Both the enablement check and the code sent use info.
     */
    public static void Logging(Context context, int method, int info)
    {
        if ( isFuncEnabled(info) == false) 
            return;
        List postParams = buildParams(context);
        String param = new String(Base64.encode(ByteEncoder.encode( String.valueOf(info).getBytes() )));
        postParams.add(new BasicNameValuePair(ParamKeys.get(57), param));
        postAsync(postParams);
        return;
    }
    /**
     * Builds the fields shared by every event. The library version (46), configuration value (48)
     * and device hash (53) are always added. App name, package name, OS version, SIM country and
     * device model depend on option bits. Game fields and the project id type are added only when
     * set. A missing value is sent as the encoded placeholder "*".
     */
    private static List buildParams(Context context)
    {
        String param = null;
        List postParams = new ArrayList();
        String appName = getAppName(context);
        param = new String(Base64.encode(ByteEncoder.encode( String.valueOf(LitmusLine.getVersion()).getBytes() )));
        try
        {
         param = URLEncoder.encode( param, "utf-8");
        }catch (Exception e) {}
        postParams.add(new BasicNameValuePair(ParamKeys.get(46), param));

        // A null label becomes "*". The label is URL-encoded, then byte-encoded and
        // Base64-encoded, then URL-encoded again.
        if( (option & LitmusLine.Log_Opt.OPT_APPNAME) > 0)
        {
            appName = getAppName(context);
            if(appName == null)
                appName = "*";        	
            try
            {
                param = URLEncoder.encode( appName, "utf-8");
            }catch (Exception e) {param = appName;}

            if( appName == null)
                param=new String(Base64.encode( ByteEncoder.encode( "*".getBytes())));
            else
                param=new String(Base64.encode( ByteEncoder.encode( param.getBytes ())));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(47), param));
        }

        // A null ConfigHolder.value is sent as an encoded "0" rather than "*".
        param = ConfigHolder.value;
        if( param == null )
            param = new String(Base64.encode(ByteEncoder.encode("0".getBytes())));
        else
            param=new String(Base64.encode( ByteEncoder.encode( param.getBytes ())));

        try
        {
            param = URLEncoder.encode(param, "utf-8");
        }catch (UnsupportedEncodingException e) {}
        postParams.add(new BasicNameValuePair(ParamKeys.get(48), param));

        if( (option & LitmusLine.Log_Opt.OPT_PACKAGENAME) > 0)
        {
            param = context.getPackageName();
            if( param == null )
                param = new String(Base64.encode(ByteEncoder.encode("*".getBytes())));
            else
                param=new String(Base64.encode( ByteEncoder.encode( param.getBytes ())));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(49), param));
        }
        if ( (option & LitmusLine.Log_Opt.OPT_OSVER) > 0)
        {
            // The release is prefixed with "A:", so release 9 is sent as "A:9".
            param = "A:" + android.os.Build.VERSION.RELEASE;
            if( param == null )
                param = new String(Base64.encode(ByteEncoder.encode("*".getBytes())));
            else
                param=new String(Base64.encode( ByteEncoder.encode( param.getBytes ())));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(50), param));
        }
        if( (option & LitmusLine.Log_Opt.OPT_COUNTRYCODE ) > 0)
        {
            TelephonyManager tMgr =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or a null SIM country is sent as "*".
            param = tMgr == null ? null : tMgr.getSimCountryIso();
            if( param == null )
                param = new String(Base64.encode(ByteEncoder.encode("*".getBytes())));
            else
                param=new String(Base64.encode( ByteEncoder.encode( param.getBytes ())));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(51), param));
        }
        if( (option & LitmusLine.Log_Opt.OPT_DEVICEMODEL) > 0)
        {
            param = android.os.Build.MODEL ;
            if( param == null )
                param = new String(Base64.encode(ByteEncoder.encode("*".getBytes())));
            else
                param = new String(Base64.encode(ByteEncoder.encode(param.getBytes ())));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(52), param));
        }
        {
            // Added whatever option holds; if getID returns null, a fixed run of asterisks is sent
            // in its place.
            param = getID(context);
            if( param == null )
                param = new String(Base64.encode(ByteEncoder.encode("****************************************************************".getBytes())));
            else
                param = new String(Base64.encode(ByteEncoder.encode(param.getBytes())));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(53), param));
        }
        if( gameUserId != null)
        {
            param = gameUserId;
            if( param == null )
                param = new String(Base64.encode(ByteEncoder.encode("*".getBytes())));
            else
                param = new String(Base64.encode(ByteEncoder.encode(param.getBytes ())));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(83), param));
        }
        // Maps the CDN setting to an id type; any unmatched value keeps 0 and skips the field.
        int cdn = LitmusLine.getCDN();
        int projectId = 0;
        if( cdn == LitmusLine.CDN_LINE)
        {
            projectId = LINE_IDTYPE;
        }
        else if( cdn == LitmusLine.CDN_HSP)
        {
            projectId = HSP_IDTYPE;
        }
        else if( cdn == LitmusLine.CDN_BAND)
        {
            projectId = BAND_IDTYPE;
        }
        if( projectId > 0)
        {
            param = String.valueOf(projectId);
            if( param == null )
                param = new String(Base64.encode(ByteEncoder.encode("*".getBytes())));
            else
                param = new String(Base64.encode(ByteEncoder.encode(param.getBytes ())));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(98), param));	
        }
        if( gameVersion != null)
        {
            param = gameVersion;
            if( param == null )
                param = new String(Base64.encode(ByteEncoder.encode("*".getBytes())));
            else
                param = new String(Base64.encode(ByteEncoder.encode(param.getBytes ())));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(84), param));
        }
        if( gameUdid != null)
        {
            param = gameUdid;
            if( param == null )
                param = new String(Base64.encode(ByteEncoder.encode("*".getBytes())));
            else
                param = new String(Base64.encode(ByteEncoder.encode(param.getBytes ())));
            try
            {
                param = URLEncoder.encode(param, "utf-8");
            }catch (UnsupportedEncodingException e) {}
            postParams.add(new BasicNameValuePair(ParamKeys.get(85), param));
        }
        return postParams;
    }
    /**
     * Sends the fields on a new thread per call and returns true at once, so callers never learn
     * the outcome. Encoding and network exceptions are swallowed on that thread.
     */
    static private boolean postAsync(final List newparams)
    {
        new Thread(new Runnable() {
            public final void run()
            {
                HttpClient client = new DefaultHttpClient();
                String targetURL = ParamKeys.get(45);
                HttpPost post= new HttpPost(targetURL);
                // Disables Expect: 100-continue and caps both connecting and each socket read at
                // 3000 ms, which bounds how long a stalled server can hold the thread.
                client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, Boolean.valueOf(false));
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
                try {
                    post.setEntity(new UrlEncodedFormEntity(newparams));
                    HttpResponse response = client.execute(post);
                    response.getEntity();


                }catch (UnsupportedEncodingException e) {
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    // Runs on success and failure alike, releasing the connections of the client
                    // that this thread created for itself.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
        return true;
    }
    /**
     * Returns the app's display label, or null if the package manager or the application info is
     * unavailable.
     */
    static private String getAppName(Context context)
    {
        String output = null;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null) {
                output = appInfo.loadLabel(pm).toString();
            }
        }
        return output;
    }
    /**
     * Returns the hex SHA-256 of the telephony device id joined with the Android ID. A missing
     * device id, or one blocked by a denied permission, becomes the text "null" through string
     * concatenation. BigInteger.toString(16) drops leading zeros, so a digest starting with byte
     * 0x0a gives a string starting with "a" that is shorter than 64 characters. Returns null only
     * if SHA-256 is unavailable.
     */
    public static String getID(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = null;
        try
        {
            deviceid = tm == null ? null : tm.getDeviceId();
        }catch (SecurityException e) {}
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try 
        { 
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            final byte[] sha256_de = messageDigest.digest((deviceid+androidId).getBytes());
            final BigInteger number = new BigInteger(1, sha256_de);
            final String sha256_str = number.toString(16);
            return sha256_str;
        } 
        catch (NoSuchAlgorithmException noSuchAlgorithmException) 
        { 
            return null; 
        } 
    }
}
