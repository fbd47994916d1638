/*
 * Stand-in for the iFlytek MSC SDK's Setting (com.iflytek.cloud.Setting): whether the SDK may use
 * the device's location. The stand-in never does, so nothing is kept.
 */
package com.iflytek.cloud;

public class Setting {

    public static void setLocationEnable(boolean enable) {
    }
}
