package com.obletec.bplusc.presenter.nativerequest;

/**
 * The chkAccountInUse request.
 */
public class chkAccountInUse extends NativeRequest {
}
