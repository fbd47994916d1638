package com.obletec.bplusc.presenter.nativerequest;

/**
 * The resetPassword request.
 */
public class resetPassword extends NativeRequest {
}
