/*
 * Process-level service that sets up shared HTTP, config and login state when created. It returns
 * one of two binders chosen by the bind intent's action, and listens through ConnectivityReceiver
 * for authentication-success and connectivity broadcasts. Queued native requests and their
 * callbacks wait in two parallel lists until dispatchPendingRequests hands each pair to
 * HttpMsgQueue.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Process;

import com.obletec.bplusc.httpservice.download.HttpMsgQueue;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.network.SmsLoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.httpservice.aidl.ICallBack;
import com.solraren.client.httpservice.aidl.NativeService;
import com.solraren.client.httpservice.aidl.RemoteService;

import java.util.ArrayList;
import java.util.List;

public class MainService extends Service {
	@Override
	public void onCreate() {
		HttpUtils.init(this);
		Logger.verbose("MainService", "MainService onCreate");
		AppConfig.init(this);
		LoginModel.init(getApplicationContext());
		SmsLoginHelper.getInstance().listenSignalStrength();
		
		IntentFilter filter = new IntentFilter(
				"AUTHENTICATE_SUCCESScom.solraren.client");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		IBinder binder = null;
		Logger.verbose("MainService", "MainService onBind: " + intent.getAction());
		// The action must equal one binder interface's class name. Any other action returns null,
		// so the bind yields no interface. AbsPresenter is set up only for the remote binder.
		if (NativeService.class.getName().equals(intent.getAction())) {
			binder = new NativeServiceBinder(this);
		} else if (RemoteService.class.getName().equals(intent.getAction())) {
			AbsPresenter.init(getApplicationContext());
			binder = new RemoteServiceBinder(this);
		}
		return binder;
	}

	@Override
	public void onDestroy() {
		Logger.verbose("MainService", "MainService onDestroy");
		Process.sendSignal(Process.myPid(), Process.SIGNAL_QUIT);
		Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
		NetworkState.getInstance().release();
		unregisterReceiver(connectivityReceiver);
	}

	final void dispatchPendingRequests() {
		// Both lists are read and cleared under the service lock. Index i pairs
		// nativeRequests.get(i) with callbacks.get(i), so anything adding to them must append to
		// both together under the same lock to keep them aligned.
		synchronized (this) {
			for (int i = 0; i < nativeRequests.size(); i++) {
				HttpMsgQueue.getInstance().dispatch(
						(NativeRequest) nativeRequests.get(i),
						(ICallBack) callbacks.get(i));
			}
			nativeRequests.clear();
			callbacks.clear();
		}
	}

	List nativeRequests = new ArrayList();
	List callbacks = new ArrayList();

	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);
}
