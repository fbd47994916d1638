/*
 * Flushes the main service's pending requests on an authentication-success broadcast, or on a
 * connectivity change when a network is up and a user is logged in.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginModel;

/**
 * 登录成功或网络恢复(且已登录)时发出主服务暂存的请求
 * */
class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * 主服务
     * */
    final MainService service;

    /**
     * 构造器
     * @param mainService 主服务
     * */
    ConnectivityReceiver(final MainService mainService) {
        service = mainService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("AUTHENTICATE_SUCCESScom.solraren.client".equals(action)) {
            service.dispatchPendingRequests();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                && NetworkState.getInstance().isAvailable() && LoginModel.isUserLoggedIn()) {
            service.dispatchPendingRequests();
        }
    }
}
