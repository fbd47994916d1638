/*
 * In-process binder that MainService hands out: immediate requests go straight to the HttpMsgQueue
 * singleton, deferred ones are parked in MainService's paired lists, and connection queries and
 * release go to the NetworkState singleton.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Binder;

import com.obletec.bplusc.httpservice.download.HttpMsgQueue;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.solraren.client.httpservice.aidl.ICallBack;
import com.solraren.client.httpservice.aidl.NativeService;

/**
 * 同进程的请求服务：请求交给HttpMsgQueue派发，延迟请求暂存在MainService中，
 * 登录成功或网络恢复后发出
 * */
class NativeServiceBinder extends Binder implements NativeService {

    /**
     * 主服务
     * */
    final MainService service;

    /**
     * 构造器
     * @param mainService 主服务
     * */
    NativeServiceBinder(final MainService mainService) {
        service = mainService;
    }

    @Override
    public void sendRequest(NativeRequest req, ICallBack callBack) {
        HttpMsgQueue.getInstance().dispatch(req, callBack);
    }

    /**
     * 请求和回调成对加入待发列表
     */
    @Override
    public void sendRequestAsync(NativeRequest req, ICallBack callBack) {
        // Both adds run under the MainService monitor, so code that locks the same object sees the
        // two lists at equal length, with request i belonging to callback i.
        synchronized (service) {
            service.nativeRequests.add(req);
            service.callbacks.add(callBack);
        }
    }

    @Override
    public boolean isConnected() {
        return NetworkState.getInstance().isConnected();
    }

    @Override
    public void disconnect() {
        NetworkState.getInstance().release();
    }
}
