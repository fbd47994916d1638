/*
 * Stand-in for the iFlytek MSC SDK's Setting (com.iflytek.cloud.Setting): whether the SDK may use
 * the device's location. The stand-in never does; the flag is only kept.
 */
package com.iflytek.cloud;

public class Setting {

    private static boolean locationEnable = true;

    public static void setLocationEnable(boolean enable) {
        locationEnable = enable;
    }
}
