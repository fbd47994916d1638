package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getFavorite request.
 */
public class getFavorite extends NativeRequest {
}
