/*
 * Holds a server host, a base URL and two ports as constants; both ports are zero.
 */
package com.obletec.bplusc.util;

/**
 * 上报记录名常量，记录名为前缀 + (基数 + 序号)
 */
public class ServerConfig {
    public static final String serverHost = "serverHost";
    public static final int serverPort = 0;
    public static final String baseUrl = "baseUrl";
    public static final int basePort = 0;
}
