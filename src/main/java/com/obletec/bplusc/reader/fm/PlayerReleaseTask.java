package com.obletec.bplusc.reader.fm;

import android.media.MediaPlayer;

class PlayerReleaseTask implements Runnable {

    final RadioFMService service;

    /** The service's player: release() clears its field right after starting this task. */
    final MediaPlayer mediaPlayer;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    PlayerReleaseTask(final RadioFMService service) {
        this.service = service;
        this.mediaPlayer = service.mediaPlayer;
    }

    @Override
    public void run() {
        try {
            this.mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
