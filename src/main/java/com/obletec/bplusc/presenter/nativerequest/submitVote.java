package com.obletec.bplusc.presenter.nativerequest;

/**
 * The submitVote request.
 */
public class submitVote extends NativeRequest {
}
