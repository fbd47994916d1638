package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getLoginPage request.
 */
public class getLoginPage extends NativeRequest {
}
