package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getFascicleList request.
 */
public class getFascicleList extends NativeRequest {
}
