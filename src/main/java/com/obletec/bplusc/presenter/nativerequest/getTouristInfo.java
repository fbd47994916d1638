package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getTouristInfo request.
 */
public class getTouristInfo extends NativeRequest {
}
