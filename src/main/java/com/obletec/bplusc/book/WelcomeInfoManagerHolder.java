package com.obletec.bplusc.book;

/**
 * Thread safe initialization using holder class idiom
 */
class WelcomeInfoManagerHolder {

    /**
     * Created on the first getInstance call, when this holder class is loaded.
     */
    static final WelcomeInfoManager instance = new WelcomeInfoManager();

}
