/*
 * Produces a per-install device identifier. It concatenates the telephony device ID, the Android
 * ID and the Wi-Fi MAC address, then MD5-hashes the result into a hex string. The value is kept
 * both in memory and in LCPrefUtil, so it is computed only once. Later calls return the in-memory
 * value, or the stored one after a restart, without querying the hardware again.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import jp.quatenex.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.LineCocosApplication;

public class DeviceUUIDUtil {

   private static DeviceUUIDUtil mInstance = null;

   private static String deviceUUID = "";
   
   private DeviceUUIDUtil() {}
   
   public static DeviceUUIDUtil getInstance(){
       
       if(mInstance == null)
           mInstance = new DeviceUUIDUtil();
       return mInstance;
   }
   
   public String getDeviceUUID(){
       
       // An empty in-memory value triggers a read from preferences. Only when that is also empty
       // is a new hash computed and saved. This way a random MAC fallback still yields the same ID
       // on every later call.
       if(StringUtils.isEmpty(deviceUUID)){
           String prefUUID = LCPrefUtil.getInstance().getString("_DEVICE_UUID_KEY", "");
           if(StringUtils.isEmpty(prefUUID)){
               // String concatenation turns a null part into the text "null", so a missing device
               // ID or Android ID still produces a hashable string.
               deviceUUID = getMD5Hash(getDeviceId() + getAndroidId() + getWifiMac());
               LCPrefUtil.getInstance().putString("_DEVICE_UUID_KEY", deviceUUID);
           } else {
               deviceUUID = prefUUID;
           }
           LogObjects.MAIN_LOG.debug("UUID : " + deviceUUID);
       }
       return deviceUUID;
   }
   
    private String getDeviceId(){
        
        TelephonyManager telManager = (TelephonyManager)LineCocosApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getDeviceId();
    }
    
    private String getAndroidId(){

        return Settings.Secure.getString(LineCocosApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    private String getWifiMac(){
        
        WifiManager wfManager = (WifiManager)LineCocosApplication.getContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = wfManager.getConnectionInfo().getMacAddress();
        
        // When no MAC is reported and Wi-Fi is off, Wi-Fi is switched on briefly to read the
        // address, and a SecurityException is swallowed. If the MAC is still empty, a random int
        // seeded from the current time stands in for it.
        if (StringUtils.isEmpty(macAddress)) {
            LogObjects.MAIN_LOG.debug("wifi disable!!");
            if (!wfManager.isWifiEnabled()) {
                
                // wifi를 잠시 켜서 MAC 주소를 읽고 다시 끈다
                try {
                    LogObjects.MAIN_LOG.debug("wifi turn on!!");
                    wfManager.setWifiEnabled(true);
                    macAddress = wfManager.getConnectionInfo().getMacAddress();
                    wfManager.setWifiEnabled(false);
                    LogObjects.MAIN_LOG.debug("wifi turn off!!");
                } catch (SecurityException e) { }
            }
            // fallback: ignore Mac address
            if ( StringUtils.isEmpty(macAddress) ) {
                LogObjects.MAIN_LOG.debug("wifi not used!!");
                // avoid it to be null and prevent duplication
                Random rand = new Random(System.currentTimeMillis());
                macAddress = String.valueOf(rand.nextInt());
            }
        }

        LogObjects.MAIN_LOG.debug("MAC Address : " + macAddress);
        return macAddress;
    }
    
    private String getMD5Hash(String s){
        
        MessageDigest m = null;
        String hash = null;
        try {
            m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes(),0,s.length());
            // BigInteger.toString(16) drops leading zeros, so the hex string can be shorter than
            // 32 characters. If MD5 is unavailable, the result is null.
            hash = new BigInteger(1,m.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return hash;
    }
}
