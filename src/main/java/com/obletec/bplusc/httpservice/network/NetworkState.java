/*
 * Reports connectivity and network type by reading ConnectivityManager afresh on each query;
 * update writes connected and networkType under the object lock and logs them. Callers share one
 * instance from getInstance. register adds a receiver that calls update on each connectivity
 * broadcast, until unregister or release removes it. isMobileNetwork and shouldNotify work only on
 * the context passed in.
 */
package com.obletec.bplusc.httpservice.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.Logger;

/**
 * 网络状态：是否连接及网络类型，每次从系统读取；register后网络变化时记录日志
 */
public class NetworkState {

    private static final String TAG = "NetworkState";

    private static NetworkState instance;

    /**
     * 最近读取的网络类型，无网络时为null
     */
    private NetworkType networkType;

    private boolean connected;

    /**
     * Non-null only while registered, which stops register from adding a second receiver.
     */
    private BroadcastReceiver receiver;

    public static synchronized NetworkState getInstance() {
        if (instance == null) {
            instance = new NetworkState();
        }
        return instance;
    }

    /**
     * 当前网络类型的名称（如"WIFI"），无网络时为null
     */
    public static String getNetworkTypeName() {
        NetworkType type = getInstance().getNetworkType();
        return type == null ? null : type.name();
    }

    /**
     * 从系统读取当前网络状态
     */
    private synchronized void update() {
        ConnectivityManager cm = (ConnectivityManager) ContextUtil.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
        // The type is classified only when connected: Wi-Fi by connection type, otherwise mobile,
        // which becomes MOBILE_WAP when the extra info contains "wap" in any case.
        if (!connected) {
            networkType = null;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = NetworkType.WIFI;
        } else if (info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap")) {
            networkType = NetworkType.MOBILE_WAP;
        } else {
            networkType = NetworkType.MOBILE_NET;
        }
        Logger.debug(TAG, "connected=" + connected + ", type=" + networkType);
    }

    /**
     * 是否有可用的网络连接
     */
    public boolean isConnected() {
        // Never cached; every call queries the system first.
        update();
        return connected;
    }

    public boolean isNetworkAvailable() { return isConnected(); }

    public boolean isAvailable() { return isConnected(); }

    public NetworkType getNetworkType() {
        update();
        return networkType;
    }

    /**
     * 当前是否使用移动网络
     */
    public boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only for a connected TYPE_MOBILE network; the stored fields stay unchanged.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 无网络提示只在页面仍在前台时显示
     */
    public boolean shouldNotify(Context context) {
        // A non-Activity context always allows the prompt; an Activity allows it until it starts
        // finishing.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * 网络类型与实际不一致时重新读取状态，wifi已打开但未连接时请求重新连接
     */
    public void requestConnection() {
        update();
        WifiManager wm = (WifiManager) ContextUtil.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Reconnects when Wi-Fi is on but the active network is not Wi-Fi, including when there is
        // no network at all.
        if (wm.isWifiEnabled() && networkType != NetworkType.WIFI) {
            wm.reconnect();
        }
    }

    /**
     * 开始接收网络变化广播
     */
    public synchronized void register() {
        if (receiver != null) {
            return;
        }
        // Read once before registering, so the fields are current before the first broadcast
        // arrives.
        update();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
            }
        };
        ContextUtil.getContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unregister() {
        if (receiver != null) {
            ContextUtil.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void release() { unregister(); }
}
