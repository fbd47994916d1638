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
        RadioFMService.setBuffering(this.service, false);
        this.service.stopPlayback();
    }

}
