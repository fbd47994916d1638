package com.obletec.bplusc.presenter.nativerequest;

/**
 * The shareContentWibo request.
 */
public class shareContentWibo extends NativeRequest {
}
