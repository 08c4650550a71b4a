/*
 * Gives the device an identifier that stays the same across calls and app restarts by caching it
 * in memory and in a private preferences file. The first call reads the stored value; if none is
 * stored, it derives a UUID from ANDROID_ID, or makes a random one, and saves it.
 */
package com.zenladex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zenladex.NewAppActivity;

import java.util.UUID;

public class NSZenlaDexAndroidIDManager {
    /** 获取UUID时的固定键值 */
    private final static String PREFS_DEVICE_ID = "device_id";
    private final static String PREFS_FILE = "device_id.xml";

    /**
     * Filled by the first nsCODgetID call; later calls return it without reading preferences.
     */
    private static String uuid;

    /**
     * 从系统内部，根据一些系统属性，获取一个唯一标识
     * 该标识可能因"恢复出厂设置"等原因改变，因此尽量不使用，
     * 如果使用，只是作为一个备用方案
     */
    private static String nsCODgetUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            if (!"9774d56d682e549c".equals(id)) {
                // A name-based UUID maps the same ANDROID_ID to the same string every time; a null
                // ANDROID_ID fails in getBytes and is rethrown as a RuntimeException.
                return UUID.nameUUIDFromBytes(id.getBytes("utf8")).toString();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The known shared ANDROID_ID is not unique, so use a random one instead.
        return UUID.randomUUID().toString();
    }

    /**
     * 将唯一标识保存在shared preference中
     */
    private static void nsCODsaveID(SharedPreferences prefs, String uuid) {
        // commit writes synchronously, so the id is stored before nsCODgetID returns.
        prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
    }

    /**
     * 从shared preference中，获取之前保存的唯一标识
     */
    private static String nsCODreadID(SharedPreferences prefs) {
        return prefs.getString(PREFS_DEVICE_ID, null);
    }

    /**
     * Synchronized so concurrent first calls cannot each generate and save a different id.
     */
    static synchronized String nsCODgetID() {
        if (uuid == null) {
            Context context = NewAppActivity.getContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            uuid = nsCODreadID(prefs);
            if (uuid == null) {
                uuid = nsCODgetUniqueID(context);
                nsCODsaveID(prefs, uuid);
            }
        }
        return uuid;
    }
}
