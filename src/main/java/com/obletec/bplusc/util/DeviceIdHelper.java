/*
 * Returns a random UUID kept in the DeviceInfo preferences file, creating and saving it the first
 * time.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本机标识：首次使用时生成UUID并保存
 */
public class DeviceIdHelper {

    private static final String PREFS_NAME = "DeviceInfo";

    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * 没有保存的标识时生成一个并保存
     */
    public static synchronized String generate(Context context) {
        // synchronized stops two first calls from creating different ids; the same file also holds
        // DeviceInfo's launched flag under its own key.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    public static String getDeviceId(Context context) { return generate(context); }
}
