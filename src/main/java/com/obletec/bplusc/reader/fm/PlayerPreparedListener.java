package com.obletec.bplusc.reader.fm;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    PlayerPreparedListener(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        this.service.playerState = 1;
        // 结束缓冲状态
        RadioFMService.setBuffering(this.service, false);
        this.service.handlePrepared();
        RadioFMService.setPlaying(this.service, true);
        // start
        mp.start();
        RadioFMService.playProgram(this.service, this.service.currentProgram);
    }

}
