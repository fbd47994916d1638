/*
 * Declares what an HTTP client offers: setters for headers, timeouts and a typed body, a send that
 * takes a URL, a method and a flag and may throw IOException, and getters for the response stream,
 * headers and code.
 */
package com.obletec.bplusc.httpservice.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Http Service Interface
 */
public interface HttpService {
    
    public void setHeaders(Map headers);
    public void setConnectTimeout(int timeout);
    public void setReadTimeout(int timeout);
    public void writeBody(ContentType contentType, Object data);
    public boolean send(String url, HttpMethod httpMethod, boolean isUseAce) throws IOException;
    public InputStream getInputStream();
    public String getHeader(String key);
    public int getResponseCode();
    

}
