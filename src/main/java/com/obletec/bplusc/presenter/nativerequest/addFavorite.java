package com.obletec.bplusc.presenter.nativerequest;

/**
 * The addFavorite request.
 */
public class addFavorite extends NativeRequest {
}
