package com.obletec.bplusc.book;

/**
 * Thread safe initialization using holder class idiom
 */
class DatabaseHelperHolder {

    /**
     * Builds the single DownloadDataManager on first access to this holder class.
     */
    static final DownloadDataManager instance = new DownloadDataManager();
    
}
