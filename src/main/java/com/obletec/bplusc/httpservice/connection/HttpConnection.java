/*
 * Setters store headers, timeouts and one pending body; send takes the body and opens a new
 * HttpURLConnection through connect, and the getters read from the connection of the latest send
 * until the next send replaces it. Each connect disconnects the previous connection first, so a
 * response must be read before sending again.
 */
package com.obletec.bplusc.httpservice.connection;

import com.obletec.bplusc.httpservice.api.ContentType;
import com.obletec.bplusc.httpservice.api.HttpMethod;
import com.obletec.bplusc.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * One http connection over java.net.HttpURLConnection. The headers and timeouts stay set until
 * they are set again; a body written with writeBody goes out with the next send only. After send
 * the response code, headers and body of that request are read through the getters.
 */
public class HttpConnection {

    /**
     * Raw map; each entry becomes a request property through String.valueOf, skipping null keys
     * and values.
     */
    private Map headers;

    /**
     * Until set, both timeouts are 0, which HttpURLConnection treats as no timeout.
     */
    private int connectTimeout;

    private int readTimeout;

    private ContentType contentType;

    private Object body;

    /**
     * The connection of the last send.
     */
    private HttpURLConnection connection;

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    public void writeBody(ContentType contentType, Object body) {
        this.contentType = contentType;
        this.body = body;
    }

    /**
     * Sends the request and waits for the response head. With retry a request that fails with an
     * IOException is sent once more before the exception is thrown.
     *
     * @return true when the server answered with a 2xx code
     */
    public boolean send(HttpMethod httpMethod, String url, boolean retry) throws IOException {
        // The body is taken and cleared before connecting so it goes out once, while the retry
        // below still resends the same bytes.
        Object data = body;
        body = null;
        try {
            return connect(httpMethod, url, data);
        } catch (IOException e) {
            // Without retry the first IOException reaches the caller; with it, a second failure is
            // thrown instead.
            if (!retry) {
                throw e;
            }
            Logger.info("HttpConnection", "send again after " + e.toString());
            return connect(httpMethod, url, data);
        }
    }

    private boolean connect(HttpMethod httpMethod, String url, Object data) throws IOException {
        // Only one connection is kept; the previous one is disconnected before a new one replaces
        // it.
        if (connection != null) {
            connection.disconnect();
        }
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(httpMethod == HttpMethod.HTTP_POST ? "POST" : "GET");
        if (headers != null) {
            for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    connection.setRequestProperty(String.valueOf(entry.getKey()),
                            String.valueOf(entry.getValue()));
                }
            }
        }
        if (data != null) {
            // A byte array is sent as is; any other object is sent as its String.valueOf text in
            // UTF-8.
            byte[] bytes = data instanceof byte[] ? (byte[]) data
                    : String.valueOf(data).getBytes("UTF-8");
            // An XML body's content type overrides any Content-Type set from the header map.
            if (contentType == ContentType.APPLICATION_XML) {
                connection.setRequestProperty("Content-Type", "application/xml");
            }
            connection.setDoOutput(true);
            // The exact length is known, so the body streams with a Content-Length instead of
            // being buffered.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        // Reading the code waits for the response head; for example 204 returns true and 304 or
        // 404 returns false.
        int code = connection.getResponseCode();
        return code >= 200 && code < 300;
    }

    /**
     * The response body, or the error body when the server answered with an error code; null
     * before any send.
     */
    public InputStream getInputStream() {
        if (connection == null) {
            return null;
        }
        try {
            // HttpURLConnection throws here for error codes, so the error stream is returned
            // instead, which may be null.
            return connection.getInputStream();
        } catch (IOException e) {
            return connection.getErrorStream();
        }
    }

    public String getHeader(String key) {
        return connection == null ? null : connection.getHeaderField(key);
    }

    /**
     * -1 before any send or when no response could be read.
     */
    public int getResponseCode() {
        if (connection == null) {
            return -1;
        }
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }
}
