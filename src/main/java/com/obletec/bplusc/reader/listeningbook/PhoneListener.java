/*
 * Turns telephony call states into two PlayerService calls: idle goes to onPhoneIdle, and ringing
 * or off-hook both go to onPhoneRing.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses the listening book while the phone rings or a call goes on, and resumes it when the
 * phone is idle again.
 */
class PhoneListener extends PhoneStateListener {
	final PlayerService service;

	PhoneListener(PlayerService service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			service.onPhoneIdle();
		} else {
			// Any state other than idle counts as a call.
			service.onPhoneRing();
		}
	}
}
