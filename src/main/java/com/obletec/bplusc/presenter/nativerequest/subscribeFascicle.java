package com.obletec.bplusc.presenter.nativerequest;

/**
 * The subscribeFascicle request.
 */
public class subscribeFascicle extends NativeRequest {
}
