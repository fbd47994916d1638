package com.obletec.bplusc.presenter.nativerequest;

/**
 * The modifyPassword request.
 */
public class modifyPassword extends NativeRequest {
}
