/*
 * Selects which branch of SignTask.onResult handles a reply.
 */
package com.obletec.bplusc.bookstore;

public enum SignRequestType {
    INFO,
    SIGN
}
