/*
 * Client side of the IRemoteCallBack binder interface. onComplete packs its arguments into a
 * Parcel, sends them to the remote binder in one transaction and rethrows any exception the remote
 * side wrote into the reply. Both parcels are recycled in finally, even if transact or
 * readException throws.
 */
package com.solraren.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteCallBackProxy implements IRemoteCallBack {

	private IBinder binder;

	RemoteCallBackProxy(IBinder remote) {
		this.binder = remote;
	}

	@Override
	public IBinder asBinder() {
		return this.binder;
	}

	@Override
	public void onComplete(BlockParcel result, String resultInfo)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// Null marker first, matching the stub: 1 and the parcel, or 0 for null.
			if (result != null) {
				_data.writeInt(1);
				result.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			_data.writeString(resultInfo);
			// Flag 0 means not one-way, so the call blocks until the reply arrives.
			binder.transact(TRANSACTION_onComplete, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	/**
	 * Descriptor and code must equal those in IRemoteCallBack$Stub.
	 */
	private final static String DESCRIPTOR = "com.solraren.client.httpservice.aidl.IRemoteCallBack";
	public final static int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 0);

}
