package com.obletec.bplusc.presenter.nativerequest;

/**
 * The addUserBookmark request.
 */
public class addUserBookmark extends NativeRequest {
}
