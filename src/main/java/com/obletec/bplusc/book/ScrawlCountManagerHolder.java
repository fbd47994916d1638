package com.obletec.bplusc.book;

/**
 * Thread safe initialization using holder class idiom
 */
class ScrawlCountManagerHolder {

    /**
     * Created on the first getInstance call, when this holder class is loaded.
     */
    static final ScrawlCountManager instance = new ScrawlCountManager();

}
