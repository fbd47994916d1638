package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getPersonalLinkList request.
 */
public class getPersonalLinkList extends NativeRequest {
}
