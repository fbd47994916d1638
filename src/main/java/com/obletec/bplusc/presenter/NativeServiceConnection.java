/*
 * Keeps AbsPresenter's static service reference in step with the binding. On connect it stores the
 * service and sends the queued requests; on disconnect it clears the reference.
 */
package com.obletec.bplusc.presenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.httpservice.aidl.ICallBack;
import com.solraren.client.httpservice.aidl.NativeService;

final class NativeServiceConnection implements ServiceConnection {
	NativeServiceConnection() {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.info("AbsPresenter", "onServiceConnected");
		AbsPresenter.nativeService = (NativeService) service;

		// Send the requests queued while the service was not bound
		for (int i = 0; i < AbsPresenter.pendingRequests.size(); i++) {
			NativeRequest request;
			request = (NativeRequest) AbsPresenter.pendingRequests.get(i);
			// The two pending lists are used in parallel: index i pairs a queued request with its
			// callback.
			ICallBack icallback = (ICallBack) AbsPresenter.pendingCallbacks.get(i);
			AbsPresenter.nativeService.sendRequest(request, icallback);
		}

		// Clearing after the loop stops a later connection from resending the same requests.
		AbsPresenter.pendingRequests.clear();
		AbsPresenter.pendingCallbacks.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		AbsPresenter.nativeService = null;
	}

}
