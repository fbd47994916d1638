package com.obletec.bplusc.presenter.nativerequest;

/**
 * The checkReaderUser request.
 */
public class checkReaderUser extends NativeRequest {
}
