/*
 * Adapter that RemoteServiceBinder hands to HttpMsgQueue in place of a local ICallBack, turning
 * the queue's result into a call on the client's IRemoteCallBack.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.solraren.client.httpservice.aidl.BlockParcel;
import com.solraren.client.httpservice.aidl.ICallBack;
import com.solraren.client.httpservice.aidl.IRemoteCallBack;

/**
 * 把一个远程请求的结果交回远程回调：结果包装为BlockParcel，结果码为resultInfo
 * */
class RemoteResultCallback implements ICallBack {

    /**
     * 接口名
     * */
    final String name;

    /**
     * 远程回调
     * */
    final IRemoteCallBack remoteCallBack;

    RemoteResultCallback(final String requestName, final IRemoteCallBack callBack) {
        name = requestName;
        remoteCallBack = callBack;
    }

    @Override
    public void onResult(String method, BlockParcel result, Bundle resultInfo) {
        if (remoteCallBack == null) {
            return;
        }
        // The parcel is tagged with the request name given at construction and carries the
        // resultInfo bundle; the method string is passed alongside it.
        BlockParcel parcel = new BlockParcel(name);
        parcel.bundle = resultInfo;
        try {
            remoteCallBack.onComplete(parcel, method);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
