package com.zenladex;

public class Constants {
    public final static String TAG = "city of dreams";

    public final static String VERSION_TYPE = "production";
    public final static String BUILD = "1.0.0";

    public static boolean isProduction() {
        return VERSION_TYPE.equals("production");
    }

    public final static String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public final static String ADMOB_REWARDED_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";


    public static String getSlotsServer(){
        if(isProduction())
            return System.getProperty("slots.server", "https://slots.example:16617/slots");
        else
            return System.getProperty("slots.server", "https://slots.example:16617/slots");

    }
}
