/*
 * Prepares the service's MediaPlayer for a new stream URL: it resets or replaces the player, sets
 * source, stream type and volume, starts asynchronous preparation and attaches the service's
 * listeners, after which PlayerPreparedListener starts playback. Setup failures are handed to the
 * service's error listener.
 */
package com.obletec.bplusc.reader.fm;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

class PlayerPrepareTask implements Runnable {

    final RadioFMService service;
    final String url;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     * @param url       播放的url
     */
    PlayerPrepareTask(final RadioFMService service, final String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public void run() {
        // A reset that throws leads to release, playerState 0 and a fresh MediaPlayer stored in
        // the service's shared field, so the steps below work on the new instance.
        try {
            this.service.mediaPlayer.reset();
        } catch (Exception e) {
            this.service.mediaPlayer.release();
            this.service.playerState = 0;
            this.service.mediaPlayer = new MediaPlayer();
            e.printStackTrace();
        }
        // 异步播放流媒体
        try {
            this.service.mediaPlayer.setDataSource(this.url);
            // use the music stream
            this.service.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // set player volume
            this.service.mediaPlayer.setVolume(this.service.volume, this.service.volume);
            // 异步准备
            this.service.mediaPlayer.prepareAsync();
            // 注册事件监听器
            this.service.mediaPlayer.setOnCompletionListener(this.service.completionListener);
            this.service.mediaPlayer.setOnErrorListener(this.service.errorListener);
            this.service.mediaPlayer.setOnPreparedListener(this.service.preparedListener);
            this.service.mediaPlayer.setOnInfoListener(this.service.infoListener);
        } catch (Exception e) {
            e.printStackTrace();
            // A stream that cannot be set or prepared ends the loading as a player error does.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    service.errorListener.onError(service.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

}
