/*
 * Server-side dispatcher for the RemoteService Binder interface. For each of four call codes,
 * onTransact checks the interface token, unmarshals the arguments and calls the abstract method a
 * subclass supplies. It then writes a no-exception marker followed by any return value. Callback
 * binders are converted through the two stubs' asInterface, so a same-process callback is used
 * directly, another process's is wrapped in a proxy, and a null binder becomes null.
 */
package com.solraren.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteService$Stub extends Binder implements
		RemoteService {

	public RemoteService$Stub() {
		this.attachInterface(this,
				"com.solraren.client.httpservice.aidl.RemoteService");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Replies with the descriptor so a caller can confirm which interface this binder
		// implements.
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.solraren.client.httpservice.aidl.RemoteService");
			return true;
		}
		case TRANSACTION_execute: {
			data.enforceInterface("com.solraren.client.httpservice.aidl.RemoteService");
			RemoteRequest _arg0;
			// An int of 0 means the caller sent a null RemoteRequest; any other value lets
			// RemoteRequest.CREATOR read the fields that follow.
			if ((0 != data.readInt())) {
				_arg0 = (RemoteRequest) RemoteRequest.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			IRemoteCallBack _arg1;
			_arg1 = IRemoteCallBack$Stub.asInterface(data.readStrongBinder());
			this.execute(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isAvailable: {
			data.enforceInterface("com.solraren.client.httpservice.aidl.RemoteService");
			boolean _result = this.isAvailable();
			reply.writeNoException();
			// The return value follows writeNoException because a caller reads the exception
			// header before any result; true is sent as 1 and false as 0.
			reply.writeInt((_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_processString: {
			data.enforceInterface("com.solraren.client.httpservice.aidl.RemoteService");
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			String _result = this.processString(_arg0, _arg1);
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		case TRANSACTION_registerLoginCallback: {
			data.enforceInterface("com.solraren.client.httpservice.aidl.RemoteService");
			IRemoteLoginCallBack _arg0;
			_arg0 = IRemoteLoginCallBack$Stub.asInterface(data
					.readStrongBinder());
			boolean _result = this.registerLoginCallback(_arg0);
			reply.writeNoException();
			reply.writeInt((_result ? 1 : 0));
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * The four codes run from FIRST_CALL_TRANSACTION plus 0 to plus 3. A caller must use the same
	 * numbering for each method.
	 */
	static final int TRANSACTION_execute = (IBinder.FIRST_CALL_TRANSACTION + 0);

	static final int TRANSACTION_isAvailable = (IBinder.FIRST_CALL_TRANSACTION + 1);

	static final int TRANSACTION_processString = (IBinder.FIRST_CALL_TRANSACTION + 2);

	static final int TRANSACTION_registerLoginCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
}
