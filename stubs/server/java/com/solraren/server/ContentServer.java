/*
 * Stands in for the content server: one small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) that the app reaches through the standard proxy setting
 * (http.proxyHost/http.proxyPort, honoured by HttpURLConnection), so the URLs the code names stay
 * as written. Requests arrive in proxy form and are routed by host and path: the request API
 * ("http://client.reader.example/reader/portalapi/" + request name, R.string.server_host) is
 * answered from one table of request names, as HttpQueueCallback reads replies (result-code
 * header, gzip XML body with Content-Length; multipart for getPartContent, subscribeContent4 and
 * getVerifications); the other hosts by Pages (files with Range, data pages, HTML), the WeChat
 * and Weibo APIs by OpenApis (https, through TlsTunnel: https.proxyHost/https.proxyPort).
 */
package com.solraren.server;

import com.obletec.bplusc.httpservice.crypto.AesUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class ContentServer {

    /** The request API: host and path prefix of "http://" + DeviceInfo.getServerHost() + "/". */
    public static final String API_HOST = "client.reader.example";
    public static final String API_PATH = "/reader/portalapi/";

    /** The registered account of the catalogue, with its password. */
    public static final String ACCOUNT = "reader01";
    public static final String PASSWORD = "pass1234";
    /** A registered account named by its phone number, with the same password. */
    public static final String PHONE = "13800138000";

    /** Books of the catalogue: free, sold by chapter (the first chapter free), listening, sold whole. */
    public static final String FREE_BOOK = "400001";
    public static final String CHARGED_BOOK = "400002";
    public static final String LISTENING_BOOK = "400003";
    public static final String WHOLE_BOOK = "400004";

    /** The radio channel of the program lists (Radio). */
    public static final String RADIO_CHANNEL = "500001";

    /** The name of the channel's program that starts at the hour on the weekday (Calendar's). */
    public static String radioProgram(int weekday, int hour) {
        return String.format("Programme %02d:00, day %d", hour, weekday);
    }

    /** The id of chapter n (from 1) of a book. */
    public static String chapterId(String contentId, int n) {
        return contentId + "0" + n;
    }

    private static final String[] CODE_ONLY = { "adapterTerminalMediaCapacity", "bakCloudBookShelf",
            "syncCloudBookShelf", "downloadContentAck", "getLink", "getPersonalLinkList", "getRecommendMsg",
            "installSoftAck", "markContent", "recommendMsgClick", "recommendedContent", "recommendedService",
            "shareContentWibo", "shareRecord", "smsLoginInfoAck", "submitFeedback", "submitVote",
            "unbindPayMsisdn", "uploadLocation", "modifyUserInfo" };

    final Store store = new Store();
    private final Pages pages = new Pages(store);
    private final OpenApis openApis = new OpenApis(store);
    private final AccountReplies accountReplies = new AccountReplies(store);
    private final Map<String, Function<Request, Reply>> table = new HashMap<String, Function<Request, Reply>>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** The headers of the last API request of each name, names in lower case. */
    private final Map<String, Map<String, String>> lastHeaders = new HashMap<String, Map<String, String>>();
    /** File downloads (/dl/) wait on this while downloads are held; one permit per arrival. */
    private volatile CountDownLatch held;
    private final Semaphore heldArrivals = new Semaphore(0);
    private HttpServer http;
    private TlsTunnel tunnel;
    private SSLSocketFactory defaultTls;

    public ContentServer() {
        new BookReplies(store).register(table);
        accountReplies.register(table);
        new UserDataReplies(store).register(table);
        for (String name : CODE_ONLY) {
            table.put(name, r -> new Reply(r.name));
        }
    }

    /** Binds a free port of 127.0.0.1 and points the proxy settings at it. */
    public ContentServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        // https (the WeChat and Weibo APIs) through the tunnel, which ends the TLS
        tunnel = new TlsTunnel(port());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.port()));
        defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tunnel.clientFactory());
        return this;
    }

    /** Stops the server and clears the proxy settings. */
    public void stop() {
        releaseDownloads();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (tunnel != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
            tunnel.stop();
            tunnel = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The test's own call: the account has paid, so purchases and charged content are granted. */
    public void markPaid(String account) {
        synchronized (store) {
            store.accounts.get(account).paid = true;
        }
    }

    /** Offers a client update (checkUpdate, authenticate4's ClientInfo). */
    public void offerUpdate(String version, boolean mustUpdate) {
        synchronized (store) {
            store.updateVersion = version;
            store.updateUrl = Pages.FILES + "/apk/reader-" + version + ".apk";
            store.mustUpdate = mustUpdate;
        }
    }

    /** Sets a server setting that getDescriptions hands out (pub_client_msg_push_switch, ...). */
    public void setting(String key, String value) {
        synchronized (store) {
            accountReplies.settings.put(key, value);
        }
    }

    /** The push client id saveAOIToken saved for the account, null when none. */
    public String pushToken(String account) {
        synchronized (store) {
            return store.accounts.get(account).pushToken;
        }
    }

    /** The code last sent to the phone by getSMSVerifyCode, null when none. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** The names of the API requests received so far, in order. */
    public List<String> received() {
        return new ArrayList<String>(received);
    }

    /** A header of the last API request of that name, null when none came. */
    public String header(String requestName, String header) {
        synchronized (lastHeaders) {
            Map<String, String> headers = lastHeaders.get(requestName);
            return headers == null ? null : headers.get(header.toLowerCase());
        }
    }

    /**
     * Holds the replies to file downloads (/dl/) until releaseDownloads, so a download stays in
     * progress (the server answers nothing else meanwhile).
     */
    public void holdDownloads() {
        held = new CountDownLatch(1);
    }

    /** Waits up to 20 s for a file download to arrive while downloads are held. */
    public void awaitHeldDownload() throws InterruptedException {
        if (!heldArrivals.tryAcquire(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no download within 20 s");
        }
    }

    public void releaseDownloads() {
        CountDownLatch gate = held;
        held = null;
        if (gate != null) {
            gate.countDown();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String h = exchange.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceAll(":\\d+$", "");
            }
            String path = uri.getRawPath();
            byte[] body = readAll(exchange.getRequestBody());
            CountDownLatch gate = held;
            if (gate != null && path.startsWith("/dl/")) {
                heldArrivals.release();
                gate.await(20, TimeUnit.SECONDS);
            }
            synchronized (store) {
                if (API_HOST.equals(host) && path.startsWith(API_PATH)) {
                    api(exchange, path.substring(API_PATH.length()), new String(body, StandardCharsets.UTF_8));
                } else if (OpenApis.WEIXIN.equals(host) || OpenApis.WEIBO.equals(host)) {
                    Map<String, String> params = query(uri.getRawQuery());
                    params.putAll(query(new String(body, StandardCharsets.UTF_8)));
                    sendRanged(exchange, openApis.serve(host, path, params));
                } else {
                    Map<String, String> params = query(uri.getRawQuery());
                    Store.Account account = pageAccount(exchange.getRequestHeaders(), params);
                    sendRanged(exchange, pages.serve(host, path, params, account));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String name, String body) throws IOException {
        Function<Request, Reply> answer = table.get(name);
        if (answer == null) {
            send(exchange, 404, "text/plain", ("no request " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        received.add(name);
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        synchronized (lastHeaders) {
            lastHeaders.put(name, headers);
        }
        Request request = new Request(name, headers, body);
        request.account = accountOf(request);
        Reply reply = answer.apply(request);
        exchange.getResponseHeaders().set("result-code", reply.code);
        if (reply.message != null) {
            exchange.getResponseHeaders().set("x-result-msg", reply.message);
        }
        if (reply.session != null) {
            exchange.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + reply.session + "; Path=/");
        }
        if (reply.parts != null) {
            String boundary = "StandInBoundary" + store.newId();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < reply.parts.size(); i++) {
                out.write(("--" + boundary + "\r\nContent-Type: " + reply.partTypes.get(i) + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(reply.parts.get(i));
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
            send(exchange, 200, "multipart/mixed; boundary=" + boundary, out.toByteArray());
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(reply.document());
            gzip.close();
            send(exchange, 200, "application/xml", out.toByteArray());
        }
    }

    /**
     * The account of a request: its JSESSIONID cookie, else the account its x-obletec-msisdn
     * header names, else the one signed in last.
     */
    private Store.Account accountOf(Request request) {
        Store.Account a = session(request.header("cookie"));
        if (a != null) {
            return a;
        }
        Store.Account named = store.accounts.get(request.header("x-obletec-msisdn") == null ? ""
                : request.header("x-obletec-msisdn"));
        return named != null ? named : store.signedIn;
    }

    /** The account of the JSESSIONID of a cookie header, null when none. */
    private Store.Account session(String cookie) {
        return cookie == null || !cookie.contains("JSESSIONID=") ? null
                : store.sessions.get(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"));
    }

    /**
     * The account a page request carries: the session of its JSESSIONID cookie, the long token
     * that its cltk header carries for its x-user-id (keyed with x-random and the id, as
     * LoginPreferences.getLongToken makes it), or the token of its tokenid query (the file
     * addresses that the request API hands out carry it); null when it carries none.
     */
    private Store.Account pageAccount(Headers headers, Map<String, String> query) {
        Store.Account carried = session(headers.getFirst("cookie"));
        for (Store.Account a : store.accounts.values()) {
            if (carried == null && (("TK" + a.userId).equals(query.get("tokenid"))
                    || a.userId.equals(headers.getFirst("x-user-id")) && longToken(a, headers.getFirst("x-random"))
                            .equals(headers.getFirst("cltk")))) {
                carried = a;
            }
        }
        return carried;
    }

    /** The account's long token ("LT" + user id, AccountReplies.authenticate) as a request sends it. */
    private static String longToken(Store.Account a, String random) {
        try {
            return AesUtil.encryptToString("LT" + a.userId, random + a.userId);
        } catch (Exception e) {
            return "";
        }
    }

    /** A page, or the byte range of it that a Range header asks for. */
    private static void sendRanged(HttpExchange exchange, Pages.Page page) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (page.cut) {
            // the whole length announced, half of the body sent, then the connection closed
            exchange.getResponseHeaders().set("Content-Type", page.type);
            exchange.sendResponseHeaders(page.status, page.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(page.body, 0, page.body.length / 2);
            out.flush();
            return;
        }
        if (range == null || page.status != 200 || !range.startsWith("bytes=")) {
            send(exchange, page.status, page.type, page.body);
            return;
        }
        int total = page.body.length;
        // Only a single range is served here. A list such as bytes=0-1,3-4 fails to parse and is
        // answered 500, where HTTP allows a multipart reply or the whole page. A suffix longer
        // than the page (bytes=-N with N above its length) gets 416, where HTTP serves the whole
        // page. If-Range is never looked at.
        String[] ends = range.substring(6).split("-", -1);
        long from = ends[0].isEmpty() ? total - Long.parseLong(ends[1]) : Long.parseLong(ends[0]);
        long to = ends[0].isEmpty() || ends[1].isEmpty() ? total - 1 : Math.min(Long.parseLong(ends[1]), total - 1);
        if (from >= total || from < 0 || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
            send(exchange, 416, page.type, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(exchange, 206, page.type, java.util.Arrays.copyOfRange(page.body, (int) from, (int) to + 1));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), Request.decode(pair.substring(eq + 1)));
                }
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
