package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getContentProductInfo request.
 */
public class getContentProductInfo extends NativeRequest {
}
