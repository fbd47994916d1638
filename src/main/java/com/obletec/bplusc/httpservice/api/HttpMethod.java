/*
 * Anything but HTTP_POST is sent as a GET by HttpConnection.
 */
package com.obletec.bplusc.httpservice.api;

/**
 * HTTP request method used by HttpService.send.
 */
public enum HttpMethod {
    HTTP_GET,
    HTTP_POST
}
