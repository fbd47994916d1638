package com.obletec.bplusc.login;

/**
 * 请求出错并提示用户后的回调(见layout.ErrorDialog)。
 */
public interface LoginResendListener {

    /**
     * @param resend true 用户选择重试(需要时已重新登录成功)，可以重发请求；false 放弃
     */
    public void resendRequest(boolean resend);
}
