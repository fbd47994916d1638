/*
 * Turns a password-setting response into the activity result. When arg1 is 0, it returns RESULT_OK
 * with "migu_upgrade_result" set to "0" and finishes SetMiguPwdActivity. Any other code leaves the
 * activity open.
 */
package com.obletec.bplusc.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class MiguPwdResultHandler extends Handler {
	final SetMiguPwdActivity miguPwdActivity;
	
	MiguPwdResultHandler(SetMiguPwdActivity _miguPwdActivity) {
		miguPwdActivity = _miguPwdActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		String responseCode = String.valueOf(msg.arg1);
		if ("0".equals(responseCode)) {
			Intent intent = new Intent();
			intent.putExtra("migu_upgrade_result", responseCode);
			miguPwdActivity.setResult(Activity.RESULT_OK, intent);
			miguPwdActivity.finish();
		}
		else if (!"4008".equals(responseCode) && "4014".equals(responseCode)) {
		}
	}
}
