/*
 * Callback pair telling the caller whether a login succeeded or failed.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 登录完成后的回调。
 */
public interface LoginCallback {
    void loginSuccess();

    void loginFailed();
}
