/*
 * Runs when the MediaPlayer finishes a stream: it sets the service's playerState to 2, clears the
 * loading flag so no buffering state outlives the stream, then stops the player.
 */
package com.obletec.bplusc.reader.fm;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    PlayerCompletionListener(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        this.service.playerState = 2;
        // 结束缓冲状态
        this.service.setLoading(false);
        this.service.stopPlayer();
    }

}
