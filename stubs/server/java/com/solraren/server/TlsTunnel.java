/*
 * Stands in for the HTTPS side of the proxy: the app's https requests (the WeChat and Weibo APIs,
 * OpenApis) reach it through the standard setting https.proxyHost/https.proxyPort as CONNECT; it
 * answers, ends the TLS with a certificate made for those hosts (the JDK's keytool makes it once a
 * run; while the server runs, HttpsURLConnection's default socket factory trusts it) and hands the
 * plain request on to the content server, which routes it by its Host header.
 */
package com.solraren.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

final class TlsTunnel {

    private static final char[] PASSWORD = "standin".toCharArray();
    /** The key and its certificate. */
    private static File keys;

    private final int target;
    private final SSLContext tls;
    private final ServerSocket socket;

    /** Listens on a free port of 127.0.0.1; target is the content server's port. */
    TlsTunnel(int target) throws IOException {
        this.target = target;
        try {
            makeKeys();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                store.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "tls-tunnel");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    /** Sockets for the client side that trust the certificate. */
    SSLSocketFactory clientFactory() {
        return tls.getSocketFactory();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private static synchronized void makeKeys() throws Exception {
        if (keys != null) {
            return;
        }
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File k = new File(dir, "keys.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + OpenApis.WEIXIN,
                "-ext", "SAN=dns:" + OpenApis.WEIXIN + ",dns:" + OpenApis.WEIBO, "-storetype", "PKCS12",
                "-keystore", k.getAbsolutePath(), "-storepass", new String(PASSWORD), "-keypass",
                new String(PASSWORD)).redirectErrorStream(true).start();
        byte[] log = p.getInputStream().readAllBytes();
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IOException("keytool failed: " + new String(log, StandardCharsets.UTF_8));
        }
        k.deleteOnExit();
        dir.deleteOnExit();
        keys = k;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> tunnel(client), "tls-tunnel-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** CONNECT answered, TLS ended, then the bytes piped both ways to the content server. */
    private void tunnel(Socket client) {
        try (Socket raw = client; Socket plain = new Socket(InetAddress.getByName("127.0.0.1"), target)) {
            String head = readHead(raw.getInputStream());
            OutputStream out = raw.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            // The host and port named in the CONNECT line are never read: every tunnel goes to the
            // content server's port, and the TLS is ended here with the certificate made for the
            // WeChat and Weibo hosts. A standard CONNECT proxy instead opens a byte tunnel to the
            // named host and port, and leaves the TLS to the two ends.
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, "127.0.0.1", raw.getPort(), true);
            ssl.setUseClientMode(false);
            ssl.startHandshake();
            Thread up = new Thread(() -> pipe(ssl, plain), "tls-tunnel-up");
            up.setDaemon(true);
            up.start();
            pipe(plain, ssl);
            ssl.close();
        } catch (IOException e) {
            // the client or the server went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException e) {
            // one side closed
        }
    }

    /** The request line and headers of the CONNECT, up to the empty line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        for (int b; (b = in.read()) != -1;) {
            head.write(b);
            last = (last << 8 | b) & 0xffffffff;
            if (last == 0x0d0a0d0a) {
                break;
            }
        }
        return head.toString(StandardCharsets.US_ASCII.name());
    }
}
