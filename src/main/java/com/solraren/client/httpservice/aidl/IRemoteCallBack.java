/*
 * Defines the Binder callback that carries a BlockParcel result and a result-info string back to
 * the caller.
 */
package com.solraren.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteCallBack extends IInterface {

	/**
	 * 调用后的结果回调
	 */
	public void onComplete(BlockParcel result, String resultInfo)
			throws RemoteException;

}
