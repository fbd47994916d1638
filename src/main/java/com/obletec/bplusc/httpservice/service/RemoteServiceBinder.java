/*
 * Cross-process binder: execute turns a RemoteRequest's name into a NativeRequest class by
 * reflection, fills it from the request bundle and queues it on HttpMsgQueue with a
 * RemoteResultCallback, so the reply travels back over the client's IRemoteCallBack. The other
 * methods answer availability and login-state queries from the NetworkState and LoginModel
 * singletons.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.RemoteException;

import com.obletec.bplusc.httpservice.download.HttpMsgQueue;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.httpservice.aidl.IRemoteCallBack;
import com.solraren.client.httpservice.aidl.IRemoteLoginCallBack;
import com.solraren.client.httpservice.aidl.RemoteRequest;
import com.solraren.client.httpservice.aidl.RemoteService$Stub;

/**
 * 跨进程的请求服务：远程请求按接口名建成NativeRequest派发，结果经IRemoteCallBack返回
 * */
class RemoteServiceBinder extends RemoteService$Stub {

    /**
     * 主服务
     * */
    final MainService service;

    /**
     * 构造器
     * @param mainService 主服务
     * */
    RemoteServiceBinder(final MainService mainService) {
        service = mainService;
    }

    /**
     * 接口名对应presenter.nativerequest下的同名请求类，参数包为其数据
     */
    @Override
    public void execute(RemoteRequest request, IRemoteCallBack callBack) {
        if (request == null) {
            return;
        }
        NativeRequest nativeRequest;
        try {
            // The class name is the package returned by HttpUtils.getNativeRequestAction plus "."
            // plus request.name. The class needs an accessible no-argument constructor and must be
            // a NativeRequest; otherwise the catch below logs and drops the request, and the
            // client's callback is never called.
            nativeRequest = (NativeRequest) Class.forName(
                    HttpUtils.getNativeRequestAction() + "." + request.name).newInstance();
        } catch (Exception e) {
            Logger.error("RemoteServiceBinder", "no request " + request.name + ": " + e.toString());
            return;
        }
        nativeRequest.setData(request.bundle);
        HttpMsgQueue.getInstance().dispatch(nativeRequest,
                new RemoteResultCallback(request.name, callBack));
    }

    /**
     * 网络可用时服务可用
     */
    @Override
    public boolean isAvailable() {
        return NetworkState.getInstance().isAvailable();
    }

    /**
     * 登记时即告知当前是否需要登录及登录方式
     */
    @Override
    public boolean registerLoginCallback(IRemoteLoginCallBack callBack) {
        if (callBack == null) {
            return false;
        }
        try {
            // The first flag is true when no user is logged in, that is, when a login is needed.
            callBack.onLoginStatus(!LoginModel.isUserLoggedIn(),
                    LoginModel.getInstance(service).getLoginType());
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String processString(String A, String B) {
        return A + B;
    }
}
