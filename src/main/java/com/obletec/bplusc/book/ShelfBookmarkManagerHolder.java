package com.obletec.bplusc.book;

/**
 * Thread safe initialization using holder class idiom
 */
class ShelfBookmarkManagerHolder {

    /**
     * Created on the first getInstance call, when this holder class is loaded.
     */
    static final ShelfBookmarkManager instance = new ShelfBookmarkManager();

}
