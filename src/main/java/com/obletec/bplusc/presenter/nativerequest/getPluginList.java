package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getPluginList request.
 */
public class getPluginList extends NativeRequest {
}
