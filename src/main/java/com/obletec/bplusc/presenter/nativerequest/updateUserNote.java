package com.obletec.bplusc.presenter.nativerequest;

/**
 * The updateUserNote request.
 */
public class updateUserNote extends NativeRequest {
}
