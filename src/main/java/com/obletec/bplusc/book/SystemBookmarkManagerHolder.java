package com.obletec.bplusc.book;

/**
 * Thread safe initialization using holder class idiom
 */
class SystemBookmarkManagerHolder {

    /**
     * Created on the first getInstance call, when this holder class is loaded.
     */
    static final SystemBookmarkManager instance = new SystemBookmarkManager();

}
