package com.obletec.bplusc.presenter.nativerequest;

/**
 * The recommendedService request.
 */
public class recommendedService extends NativeRequest {
}
