package com.obletec.bplusc.presenter.nativerequest;

/**
 * The miguUpgrade request.
 */
public class miguUpgrade extends NativeRequest {
}
