package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getNewBookmark request.
 */
public class getNewBookmark extends NativeRequest {
}
