/*
 * Handles the result message of third-party user registration for LoginActivity, on the thread
 * that owns this handler. Only msg.what 122 is acted on. When arg1 reads "0", it starts the
 * third-party login through LoginModel with the activity's loginListener. Any other code shows a
 * toast, drops the Weibo login model when that is the login type, and re-enables the login
 * controller. Nothing happens once LoginActivity.currentInstance is null.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

class LoginThirdPartyHandler extends Handler {
	final LoginActivity activity;
	
	LoginThirdPartyHandler(LoginActivity _activity) {
		activity = _activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (null != LoginActivity.currentInstance) {
    		// arg1 is turned into text so it can be matched against server codes such as "0" and
    		// "2051".
    		String responseCode = String.valueOf(msg.arg1);
    		int msgType = msg.what;
    		Logger.verbose("mk.t", "[" + "LoginActivity] handleRegUserByThirdParty status =" + responseCode);
    		Logger.info("LoginActivity", "handleRegUserByThirdParty status = " + responseCode);
    		
    		if (122 == msgType) {
    			if(responseCode.equals("0")) {
    				LoginModel.getInstance(LoginActivity.currentInstance).tpAuthLogin(LoginActivity.currentInstance, true, activity.loginListener);
    			}
    			else {
    				// 2051 has its own message string; every other failing code is mapped through
    				// DeviceInfo.getErrorMessage.
    				if(responseCode.equals("2051")) {
    					Toast.makeText(LoginActivity.currentInstance, R.string.server_response_2051_third_party,Toast.LENGTH_SHORT).show();
    				}
    				else {
    				    Toast.makeText(LoginActivity.currentInstance, DeviceInfo.getErrorMessage(responseCode),Toast.LENGTH_SHORT).show();
    				}
    				switch (activity.loginType) {
					case Sina_WeiBo_SDK: {
					    Logger.verbose("mk.t", "[" + "LoginActivity] handleRegUserByThirdParty loginModelWeiBo =" + activity.loginModelWeiBo);

					    if (null != activity.loginModelWeiBo) {
                            activity.loginModelWeiBo.release();
                            activity.loginModelWeiBo = null;
                        }
					    break;
					}

					default:
						break;
					}
    				// Login is enabled again after any failing code; the controller may be null,
    				// and then this step is skipped.
    				if (null != activity.loginController) {
    				    activity.loginController.setLoginEnabled(true);
                    }
    			}
    		}
    		else {
    			Logger.warn("LoginActivity", "Wrong handle.");
    		}
    	}
	}
}
