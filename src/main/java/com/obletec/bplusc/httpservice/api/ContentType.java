/*
 * Lists the body formats writeBody accepts, and XML is the only one.
 */
package com.obletec.bplusc.httpservice.api;

public enum ContentType {
    APPLICATION_XML
}
