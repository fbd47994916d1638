/*
 * Starts playback once asynchronous preparation finishes: it sets playerState to 1, ends loading
 * and pauses other readers before calling start, then saves and announces the current program.
 */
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
        this.service.setLoading(false);
        this.service.pauseOtherReaders();
        this.service.setPlaying(true);
        // start
        mp.start();
        this.service.saveProgram();
        this.service.notifyProgramSelected(this.service.currentProgram);
    }

}
