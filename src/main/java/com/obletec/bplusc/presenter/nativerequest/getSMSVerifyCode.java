package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getSMSVerifyCode request.
 */
public class getSMSVerifyCode extends NativeRequest {
}
