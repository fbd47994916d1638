/*
 * Network classes that NetworkState reports; no network is null.
 */
package com.obletec.bplusc.httpservice.network;

/**
 * 网络类型
 */
public enum NetworkType {
    WIFI, MOBILE_NET, MOBILE_WAP
}
