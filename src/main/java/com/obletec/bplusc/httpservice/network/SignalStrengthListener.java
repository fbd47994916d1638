/*
 * Phone-state listener, registered by SmsLoginHelper.listenSignalStrength, that sets the shared
 * DeviceInfo.weakSignal flag from signal-strength callbacks while the current network is not
 * Wi-Fi.
 */
package com.obletec.bplusc.httpservice.network;

import android.telephony.PhoneStateListener;

import com.obletec.bplusc.util.DeviceInfo;

class SignalStrengthListener extends PhoneStateListener {

    final SmsLoginHelper owner;

    SignalStrengthListener(SmsLoginHelper helper) {
        owner = helper;
    }

    @Override
    public void onSignalStrengthChanged(int asu) {
        super.onSignalStrengthChanged(asu);
        NetworkType type = NetworkState.getInstance().getNetworkType();
        // On Wi-Fi the flag is not touched, so it keeps its last mobile value.
        if (type != NetworkType.WIFI) {
            // The threshold is in ASU: 7 or less marks the signal weak, and 8 or more clears the
            // flag.
            if (asu <= 7) {
                DeviceInfo.weakSignal = true;
            } else {
                DeviceInfo.weakSignal = false;
            }
        }
    }
}
