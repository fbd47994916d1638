package com.obletec.bplusc.reader.fm;

class PlayerReleaseTask implements Runnable {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    PlayerReleaseTask(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            this.service.mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
