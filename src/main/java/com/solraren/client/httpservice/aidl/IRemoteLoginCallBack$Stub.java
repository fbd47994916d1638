/*
 * Server side of the IRemoteLoginCallBack Binder interface. onTransact checks the interface token,
 * reads each call's arguments in the order the proxy writes them, and invokes the matching
 * abstract method. asInterface yields either the same-process object or a
 * RemoteLoginCallBackProxy.
 */
package com.solraren.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteLoginCallBack$Stub extends Binder implements
		IRemoteLoginCallBack {

	public IRemoteLoginCallBack$Stub() {
		this.attachInterface(this,
				"com.solraren.client.httpservice.aidl.IRemoteLoginCallBack");
	}

	/**
	 * Cast an IBinder object into an IRemoteLoginCallBack interface, generating a
	 * proxy if needed.
	 */
	public static IRemoteLoginCallBack asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IRemoteLoginCallBack))) {
			return ((IRemoteLoginCallBack) iin);
		}
		return new RemoteLoginCallBackProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_onLoginStatus: {
			data.enforceInterface(DESCRIPTOR);
			boolean _arg0;
			// Booleans travel as ints, and any nonzero value reads as true, so the proxy's 1 gives
			// true and 0 gives false.
			_arg0 = (0 != data.readInt());
			int _arg1;
			_arg1 = data.readInt();
			this.onLoginStatus(_arg0, _arg1);
			// Writing no-exception lets the caller's readException return normally.
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onLoginResult: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			// The read order is status, type, the boolean as an int, then nextAction. It mirrors
			// RemoteLoginCallBackProxy.onLoginResult exactly; any mismatch shifts every later
			// field.
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			boolean _arg2;
			_arg2 = (0 != data.readInt());
			String _arg3;
			_arg3 = data.readString();
			this.onLoginResult(_arg0, _arg1, _arg2, _arg3);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}

	private static final String DESCRIPTOR = "com.solraren.client.httpservice.aidl.IRemoteLoginCallBack";

	/**
	 * These codes equal RemoteLoginCallBackProxy's constants, FIRST_CALL_TRANSACTION plus 0 and
	 * plus 1. Changing one side alone routes calls to the wrong method.
	 */
	static final int TRANSACTION_onLoginStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);

	static final int TRANSACTION_onLoginResult = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
