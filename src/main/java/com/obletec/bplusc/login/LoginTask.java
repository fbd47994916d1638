package com.obletec.bplusc.login;

/**
 * 需要登录后才能执行的操作：登录成功后执行execute，用户取消时回调onCancel，登录失败时回调onLoginFail
 */
public abstract class LoginTask {

    /** 登录成功（或已登录）后执行 */
    public abstract void execute();

    /** 用户取消了登录，默认不处理 */
    public void onCancel() {
    }

    /** 登录失败，默认不处理 */
    public void onLoginFail(String failReason) {
    }
}
