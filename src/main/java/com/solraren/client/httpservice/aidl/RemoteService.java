/*
 * Binder interface for the service. execute takes a RemoteRequest and an IRemoteCallBack,
 * isAvailable and registerLoginCallback return booleans, and processString maps two strings to
 * one.
 */
package com.solraren.client.httpservice.aidl;

import android.os.IInterface;

public interface RemoteService extends IInterface {
    /**
     * API接口
     * @param request RemoteRequest
     * @param callBack 回调接口
     */
    public void execute(RemoteRequest request, IRemoteCallBack callBack);

    /**
     * 服务是否可用
     */
    boolean isAvailable();

    boolean registerLoginCallback(IRemoteLoginCallBack callBack);

    String processString(String A, String B);
}
