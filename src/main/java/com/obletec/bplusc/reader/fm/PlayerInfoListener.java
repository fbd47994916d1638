/*
 * Maps MediaPlayer buffering events onto the service's loading and playing flags, so a stalled
 * stream shows as loading and not playing. 701 and 702 are the platform's buffering start and end
 * codes; every event, known or not, is consumed by returning true.
 */
package com.obletec.bplusc.reader.fm;

import android.media.MediaPlayer;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

class PlayerInfoListener implements MediaPlayer.OnInfoListener {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    PlayerInfoListener(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        Logger.d("", "what = " + what);
        switch (what) {
        case 702: // 缓冲结束
            this.service.setLoading(false);
            this.service.setPlaying(true);
            break;
        case 701: // 缓冲开始
            this.service.setLoading(true);
            this.service.setPlaying(false);
            // 网络状态提示 流媒体缓冲情况下才有此提示
            if (!NetworkState.getInstance().isNetworkAvailable()) {
                this.service
                        .showMessage(this.service.getResources().getString(R.string.network_error_hint));
                // Offline, loading is switched off right after being switched on, so the network
                // hint replaces the buffering state rather than leaving it set.
                this.service.setLoading(false);
            }
            break;
        default:
            break;
        }
        return true;
    }

}
