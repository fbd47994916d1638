package com.obletec.bplusc.presenter.nativerequest;

/**
 * The deleteContentFavorite request.
 */
public class deleteContentFavorite extends NativeRequest {
}
