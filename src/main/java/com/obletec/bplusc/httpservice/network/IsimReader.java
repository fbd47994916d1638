/*
 * Returns the subscriber ID that TelephonyManager reports for the SIM, looked up through the given
 * context.
 */
package com.obletec.bplusc.httpservice.network;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 读取SIM卡的IMSI
 */
public class IsimReader {

    public static String readIsim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }
}
