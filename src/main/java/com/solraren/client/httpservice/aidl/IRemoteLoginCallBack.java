/*
 * Binder callback interface reporting whether login is needed, together with an int neLoginType.
 * It also reports a login outcome as status and type strings, an auto flag and a next-action
 * string.
 */
package com.solraren.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteLoginCallBack extends IInterface {
    void onLoginResult(String result_status, String result_type,
            boolean autoStatus, String nextAction) throws RemoteException;

    void onLoginStatus(boolean needLogin, int neLoginType)
            throws RemoteException;
}
