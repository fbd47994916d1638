/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, obfuscated names as the app calls them),
 * which no registry serves: only the members the app calls. Its requests go to api.weibo.com over
 * https (through the standard proxy setting, as the app's other requests).
 */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Runs Weibo API requests in the background; the answer goes to the listener on the main thread. */
public class a_2 {

    public a_2(Context context) {
    }

    /** Sends a request to url with the given HTTP method (GET: parameters in the query, POST: form body). */
    public void a(final String url, final h params, final String httpMethod, final g listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    boolean post = "POST".equals(httpMethod);
                    String form = params.encode();
                    HttpURLConnection c = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
                    c.setRequestMethod(httpMethod);
                    if (post) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = c.getOutputStream();
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    int status = c.getResponseCode();
                    final String body = read(status < 400 ? c.getInputStream() : c.getErrorStream());
                    main.post(new Runnable() {
                        public void run() {
                            if (status < 400) {
                                listener.a(body);
                            } else {
                                listener.a(new IOException(body));
                            }
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        public void run() {
                            listener.a(e);
                        }
                    });
                }
            }
        }, "weibo-request").start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
