package com.obletec.bplusc.presenter.nativerequest;

/**
 * The recommendMsgClick request.
 */
public class recommendMsgClick extends NativeRequest {
}
