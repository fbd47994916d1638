package com.obletec.bplusc.presenter.nativerequest;

/**
 * The uploadTerminalInfo request.
 */
public class uploadTerminalInfo extends NativeRequest {
}
