package com.obletec.bplusc.presenter.nativerequest;

/**
 * The uploadLocation request.
 */
public class uploadLocation extends NativeRequest {
}
