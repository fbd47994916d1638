package com.obletec.bplusc.presenter.nativerequest;

/**
 * The checkUpdate request.
 */
public class checkUpdate extends NativeRequest {
}
