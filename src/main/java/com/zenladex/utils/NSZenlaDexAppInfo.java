/*
 * Collects device, network, locale and app details into a JSON object that callers fetch as a
 * string for registration. nsCODcreateInstance stores the activity used for every lookup;
 * nsCODinitSysInfo then builds the object into sysinfo, and nsCODgetRegisterInfo returns its text,
 * or null if nsCODinitSysInfo has not run yet. The device id comes from OpenUDID when that library
 * is initialized and returns a non-empty value, otherwise from NSZenlaDexAndroidIDManager. IMEI,
 * phone number and SIM serial are always sent as empty strings.
 */
package com.zenladex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zenladex.NewAppActivity;

import java.util.Locale;

public class NSZenlaDexAppInfo {

    //////////////////////////////////////////////////////////////////////////////////////
    /**
     *  Member Field
     */
    //////////////////////////////////////////////////////////////////////////////////////
    private static NSZenlaDexAppInfo instance = null;

    private NewAppActivity context;

    private org.json.JSONObject sysinfo;

    //////////////////////////////////////////////////////////////////////////////////////
    /**
     *  Constructor
     */
    //////////////////////////////////////////////////////////////////////////////////////
    //nsCODcreateInstance
    public static NSZenlaDexAppInfo nsCODcreateInstance(NewAppActivity activity){
        // Each call replaces the shared instance; nsCODgetInstance returns null before the first
        // one.
        NSZenlaDexAppInfo.instance = new NSZenlaDexAppInfo( activity );
        return NSZenlaDexAppInfo.instance;
    }

    //nsCODgetInstance
    public static NSZenlaDexAppInfo nsCODgetInstance(){
        return NSZenlaDexAppInfo.instance;
    }

    //nsCODNSZenlaDexAppInfo constructor
    private NSZenlaDexAppInfo(NewAppActivity activity){
        this.context = activity;
    }

    //nsCODgetAppVersion
    public String nsCODgetAppVersion(){
        String appVer = "000000";
        try {
            // The int versionCode becomes decimal text, so version 42 gives "42"; the six-zero
            // default is kept only when the package lookup fails.
            appVer = String.valueOf(context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            appVer = "000000";
        }
        return appVer;
    }

    //nsCODgetPhoneTypeString
    private String nsCODgetPhoneTypeString( int phoneType ) {
        String phoneTypeString = null;

        switch (phoneType) {
            case (TelephonyManager.PHONE_TYPE_NONE):
                phoneTypeString = "NONE";
                break;
            case (TelephonyManager.PHONE_TYPE_GSM):
                phoneTypeString = "GSM";
                break;
            case (TelephonyManager.PHONE_TYPE_CDMA):
                phoneTypeString = "CDMA";
                break;
            case (TelephonyManager.PHONE_TYPE_SIP):
                phoneTypeString = "SIP";
                break;
            default:
                // Types other than the four named ones are reported as their decimal value, so a
                // type of 5 gives "5".
                phoneTypeString = String.valueOf( phoneType );
        }
        return phoneTypeString;
    }

    //nsCODgetRegisterInfo
    public String nsCODgetRegisterInfo(){
        if (sysinfo == null) return null;

        synchronized (sysinfo) {
            return sysinfo.toString();
        }
    }

    //nsCODinitSysInfo
    public String nsCODinitSysInfo(){

        try {
            // 取得系統資訊
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String swVersion;

            // The software version is read only with READ_PHONE_STATE granted; without it an empty
            // string is sent instead of calling the getter.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                swVersion = tm.getDeviceSoftwareVersion();
            }else {
                swVersion = "";
            }
            final String carrier = tm.getNetworkOperatorName();
            final String simCountryCode = tm.getSimCountryIso();
            final String simOperator = tm.getSimOperatorName();
            final String phoneType = nsCODgetPhoneTypeString( tm.getPhoneType() );
            final String language = nsCODgetPreferredLanguage();
            final String networkCountryCode = tm.getNetworkCountryIso();

            // A fresh object replaces the previous one on every call, so each call rebuilds all
            // values rather than merging them.
            sysinfo = new org.json.JSONObject();
            sysinfo.put( "manufacturer", android.os.Build.MANUFACTURER );
            sysinfo.put( "model", android.os.Build.MODEL );
            sysinfo.put( "product", android.os.Build.PRODUCT );
            sysinfo.put( "language", language );
            sysinfo.put( "package_name", context.getPackageName() );
            sysinfo.put( "version", nsCODgetAppVersion() );
            sysinfo.put( "source", "newspark_gp" );
            // The id is sent with a "udid_" prefix, so an id "abc" becomes "udid_abc".
            sysinfo.put( "device_id", "udid_" + nsCODgetOpenUDID() );
            sysinfo.put( "imei", "" );
            sysinfo.put( "country", Locale.getDefault().getCountry() );
            sysinfo.put( "phone_number", "" );
            sysinfo.put( "software_version", swVersion );
            sysinfo.put( "oper_name", carrier );
            sysinfo.put( "sim_country_code", simCountryCode );
            sysinfo.put( "sim_operator", simOperator );
            sysinfo.put( "sim_serial_no", "" );
            sysinfo.put( "phone_type", phoneType );
            sysinfo.put( "network_country_code", networkCountryCode );
        } catch ( org.json.JSONException e ) {
            e.printStackTrace();
        }

        Log.d("Register INFO", sysinfo.toString());
        return sysinfo.toString();
    }

    //nsCODgetOpenUDID
    private static String nsCODgetOpenUDID(){
        String openUDID = null;
        if (org.OpenUDID.OpenUDID_manager.isInitialized())
            openUDID = org.OpenUDID.OpenUDID_manager.getOpenUDID();

        // An empty OpenUDID result is handled like a missing one, so the stored fallback id is
        // used.
        if (openUDID == null || openUDID.isEmpty()){
            openUDID = NSZenlaDexAndroidIDManager.nsCODgetID();
        }
        return openUDID;
    }

    //nsCODgetPreferredLanguage
    public String nsCODgetPreferredLanguage(){
        //getPreferredLanguage
        return Locale.getDefault().getLanguage();
    }
}
