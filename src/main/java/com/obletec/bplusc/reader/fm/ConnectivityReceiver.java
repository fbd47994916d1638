/*
 * Reacts to connectivity broadcasts for the radio service, pausing or resuming playback as the
 * active network comes and goes. It reads the service's wasPlaying and playing flags and calls
 * back into resumeCurrent or pauseCurrent, so both flags must be kept current by the service for
 * these decisions to be right.
 */
package com.obletec.bplusc.reader.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ConnectivityReceiver extends BroadcastReceiver {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    ConnectivityReceiver(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager connectivityManager
                                = (ConnectivityManager) this.service.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // 只有处于播放状态时，才对网络变化进行监听
            // 网络恢复且未在播放时重新连接，网络中断且正在播放时暂停播放
            if (this.service.wasPlaying) {
                // A null NetworkInfo means there is no active network and counts as disconnected,
                // so it takes the pause branch.
                if ((null != netInfo) && (netInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    if (!this.service.playing) {
                        this.service.resumeCurrent();
                    }
                } else {
                    if (this.service.playing) {
                        this.service.pauseCurrent();
                    }
                }
            }
        }
    }
}
