package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getContentInfo request.
 */
public class getContentInfo extends NativeRequest {
}
