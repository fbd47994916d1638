/*
 * Static setter for the default LoginModel's fallbackPending flag.
 */
package com.obletec.bplusc.login;

/**
 * 短信登录前重置登录状态标记：即LoginModel的fallbackPending（短信回落登录待上报）
 */
public final class LoginStateHelper {

    private LoginStateHelper() {
    }

    public static void setFlag(boolean flag) {
        LoginModel.getDefaultInstance().fallbackPending = flag;
    }
}
