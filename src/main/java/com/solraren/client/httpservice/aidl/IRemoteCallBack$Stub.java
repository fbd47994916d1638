/*
 * Receives IRemoteCallBack calls arriving over Binder and hands them to a subclass's onComplete.
 * The static asInterface turns an IBinder back into the interface. It returns the same-process
 * object when queryLocalInterface finds one, and otherwise wraps the binder in
 * RemoteCallBackProxy.
 */
package com.solraren.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteCallBack$Stub extends Binder implements
		IRemoteCallBack {

	public IRemoteCallBack$Stub() {
		// Registering under the descriptor is what lets queryLocalInterface in asInterface find
		// this object within the same process.
		this.attachInterface(this,
				"com.solraren.client.httpservice.aidl.IRemoteCallBack");
	}

	/**
	 * Cast an IBinder object into an IRemoteCallBack interface, generating a
	 * proxy if needed.
	 */
	public static IRemoteCallBack asInterface(IBinder obj) {
		// A null binder gives a null callback instead of a proxy around nothing.
		if ((obj == null)) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface("com.solraren.client.httpservice.aidl.IRemoteCallBack");
		if (((iin != null) && (iin instanceof IRemoteCallBack))) {
			return ((IRemoteCallBack) iin);
		}
		return new RemoteCallBackProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.solraren.client.httpservice.aidl.IRemoteCallBack");
			return true;
		}
		case TRANSACTION_onComplete: {
			data.enforceInterface("com.solraren.client.httpservice.aidl.IRemoteCallBack");
			BlockParcel _arg0;
			// A leading int marks whether a BlockParcel follows: 0 means null and nothing more is
			// read for it; any other value lets BlockParcel.CREATOR parse the payload.
			if ((0 != data.readInt())) {
				_arg0 = (BlockParcel) BlockParcel.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			String _arg1;
			_arg1 = data.readString();
			this.onComplete(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		}
		// Codes other than these two fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 0);

}
