package com.obletec.bplusc.reader.fm;

class ServiceRefreshTask implements Runnable {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    ServiceRefreshTask(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.loadLive();
        service.loadCollection();
    }

}
