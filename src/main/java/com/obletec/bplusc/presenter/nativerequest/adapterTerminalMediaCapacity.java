package com.obletec.bplusc.presenter.nativerequest;

/**
 * The adapterTerminalMediaCapacity request.
 */
public class adapterTerminalMediaCapacity extends NativeRequest {
}
