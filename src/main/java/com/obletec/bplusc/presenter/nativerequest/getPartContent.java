package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getPartContent request.
 */
public class getPartContent extends NativeRequest {
}
