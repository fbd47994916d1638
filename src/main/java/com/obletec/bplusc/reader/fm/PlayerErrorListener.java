/*
 * Handles MediaPlayer errors for the radio service by setting playerState to 5, telling the user
 * whether the network is down or the stream itself failed, and clearing the loading and playing
 * flags.
 */
package com.obletec.bplusc.reader.fm;

import android.media.MediaPlayer;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.solraren.client.R;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    PlayerErrorListener(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        this.service.playerState = 5;
        // 区分网络错误和流媒体不可用两种情况
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            // 网络不通
            this.service
                      .showMessage(this.service.getResources().getString(R.string.network_error_hint));
        } else {
            // 节目播放错误
            this.service.showMessage(
                                    this.service.getResources().getString(R.string.radio_fm_content_error));
        }
        this.service.setLoading(false);
        this.service.setPlaying(false);
        // Resetting returns the player to the idle state, from which PlayerPrepareTask can set a
        // new data source.
        mp.reset();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

}
