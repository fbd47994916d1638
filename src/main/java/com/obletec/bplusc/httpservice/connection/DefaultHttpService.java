/*
 * Implements HttpService by forwarding every call to one HttpConnection created with the instance.
 * Headers, timeouts and a body set before send, and the response code, headers and stream read
 * after it, all go through that same connection object. The class adds no logic of its own.
 */
package com.obletec.bplusc.httpservice.connection;

import com.obletec.bplusc.httpservice.api.ContentType;
import com.obletec.bplusc.httpservice.api.HttpMethod;
import com.obletec.bplusc.httpservice.api.HttpService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class DefaultHttpService implements HttpService {
    
    /**
     * Assigned once in the constructor and never reassigned, so all request and response state
     * lives in this one object.
     */
    private HttpConnection httpService;
    
    public DefaultHttpService() {        
        httpService = new HttpConnection();
    }
    
    @Override
    public void setHeaders(Map headers) {
        httpService.setHeaders(headers);
    }

    @Override
    public int getResponseCode() {
        return httpService.getResponseCode();
    }

    @Override
    public void writeBody(ContentType contentType, Object body) {
        httpService.writeBody(contentType, body);
    }

    @Override
    public boolean send(String url, HttpMethod httpMethod, boolean retry) throws IOException {
        return httpService.send(httpMethod, url, retry);
    }

    @Override
    public InputStream getInputStream() {
        return httpService.getInputStream();
    }

    @Override
    public String getHeader(String key) {
        return httpService.getHeader(key);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        httpService.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        httpService.setReadTimeout(timeout);
    }
    
}
