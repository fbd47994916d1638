/*
 * A shared static field; the private constructor blocks any instance.
 */
package com.obletec.bplusc.httpservice.response;

/**
 * 服务器下发的提示语；为空时使用本地文案
 */
public final class ServerMessages {

    /** 服务器返回的错误提示，未下发时为null */
    public static String errorMessage;

    private ServerMessages() {
    }
}
