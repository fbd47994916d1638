package com.obletec.bplusc.core;

/**
 * 当前登录用户。
 */
public class UserSession {
    /** 登录成功后由LoginModel设置 */
    public static String userId;
}
