/*
 * Declares a contract with two request methods, sendRequest and sendRequestAsync, each taking a
 * NativeRequest and an ICallBack, plus connection checking and disconnecting.
 */
package com.solraren.client.httpservice.aidl;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

public interface NativeService {

	void sendRequest(NativeRequest req, ICallBack callBack);

	void sendRequestAsync(NativeRequest req, ICallBack callBack);

	/**
	 * 检查是否连接
	 */
	boolean isConnected();

	/**
	 * 断开连接
	 */
	void disconnect();
}
