/*
 * Client-side proxy that turns IRemoteLoginCallBack calls into Binder transactions on the held
 * IBinder. Each method obtains data and reply Parcels and writes the interface token and the
 * arguments in the order the stub reads them. It then transacts, rethrows any remote exception
 * through readException, and recycles both Parcels in finally.
 */
package com.solraren.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteLoginCallBackProxy implements IRemoteLoginCallBack {

	private IBinder binder;

	RemoteLoginCallBackProxy(IBinder remote) {
		this.binder = remote;
	}

	@Override
	public IBinder asBinder() {
		return this.binder;
	}

	@Override
	public void onLoginStatus(boolean needLogin, int neLoginType)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// Encodes true as 1 and false as 0, which the stub decodes with a nonzero test.
			_data.writeInt(((!needLogin) ? (0) : (1)));
			_data.writeInt(neLoginType);
			// Flags of 0 make a two-way call, so transact returns once the reply Parcel has been
			// filled.
			binder.transact(TRANSACTION_onLoginStatus, _data, _reply, 0);
			_reply.readException();
		} finally {
			// Recycling in finally returns both Parcels to the pool even when transact or
			// readException throws.
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void onLoginResult(String result_status, String result_type,
			boolean autoStatus, String nextAction) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(result_status);
			_data.writeString(result_type);
			_data.writeInt(((autoStatus) ? (1) : (0)));
			_data.writeString(nextAction);
			binder.transact(TRANSACTION_onLoginResult, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	private final static String DESCRIPTOR = "com.solraren.client.httpservice.aidl.IRemoteLoginCallBack";
	public final static int TRANSACTION_onLoginStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
	public final static int TRANSACTION_onLoginResult = (IBinder.FIRST_CALL_TRANSACTION + 1);

}
