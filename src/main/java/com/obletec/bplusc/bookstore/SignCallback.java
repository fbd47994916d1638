package com.obletec.bplusc.bookstore;

/**
 * 回调接口
 *
 */
public interface SignCallback {
    /**
     * done
     */
    void onDone();
}
