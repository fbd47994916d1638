/*
 * Checks that FileUploader.uploadFile sends a gzip file as a multipart upload and reports the
 * collector's answer. Each test starts an HttpServer on a free loopback port and points the
 * JVM-wide http.proxyHost and http.proxyPort properties at it, so an HTTP request that honours
 * those properties arrives here. The handler runs on the server's own thread, so it stores the
 * last request path and body in volatile fields that the test thread reads afterwards. After each
 * test the properties are cleared and the server is stopped, so later tests connect directly
 * again.
 */
package com.neusoft.track.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.neusoft.track.util.GZipUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer collector;
    private volatile String path;
    private volatile byte[] body;

    @Before
    public void startCollector() throws Exception {
        // The collector's host is reached through the standard proxy setting.
        collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            body = exchange.getRequestBody().readAllBytes();
            // Only a path ending in /execute.action gets 200 and any other path gets 404, so the
            // first test's success also depends on the endpoint the uploader chose.
            int status = path.endsWith("/execute.action") ? 200 : 404;
            // A response length of -1 tells HttpServer that no body follows, so the exchange ends
            // right after the headers.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        collector.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is read back from the bound address because port 0 in create let the system
        // choose a free one.
        System.setProperty("http.proxyPort", String.valueOf(collector.getAddress().getPort()));
    }

    @After
    public void stopCollector() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        collector.stop(0);
    }

    @Test
    public void trackLogIsPackedAndPosted() throws Exception {
        File log = folder.newFile("track.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("event=open;page=shelf\n".getBytes("UTF-8"));
        }
        File packed = GZipUtil.compressFile(log);

        assertTrue(FileUploader.uploadFile(packed.getPath()));
        assertEquals("/ubiquitous.datacollector.web/execute.action", path);

        // The multipart part named "upload" carries the gzip file as it was written.
        String multipart = new String(body, "ISO-8859-1");
        assertTrue(multipart.contains("name=\"upload\""));
        // The part's bytes start after the blank line (CR LF CR LF) that ends its headers,
        // searched from the name="upload" header; adding 4 skips those four bytes. ISO-8859-1 maps
        // each byte to exactly one char, so this string index is also the byte index into body.
        int start = multipart.indexOf("\r\n\r\n", multipart.indexOf("name=\"upload\"")) + 4;
        // Exactly packed.length() bytes are copied, so the closing boundary that follows the file
        // is not handed to the gzip reader.
        byte[] part = java.util.Arrays.copyOfRange(body, start, start + (int) packed.length());
        try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(part))) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            assertEquals("event=open;page=shelf\n", text.toString("UTF-8"));
        }
    }

    @Test
    public void aRefusedUploadReportsFailure() throws Exception {
        // createContext throws if a context already exists for that path, so the recording handler
        // must be removed before the 500 handler is registered.
        collector.removeContext("/");
        collector.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        // The compressed file's content plays no part here; only a 500 answer is expected to turn
        // uploadFile's result false.
        File packed = GZipUtil.compressFile(folder.newFile("empty.log"));
        assertFalse(FileUploader.uploadFile(packed.getPath()));
    }
}
