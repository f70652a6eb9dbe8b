/*
 * Stand-in for every server the app calls: the app's own backend under the placeholder hosts
 * (api.example, api.bookstore.example, api.bookshop.example, ... , portal.example, xs.*.example)
 * and the public book API (api.zhuishushenqi.com, statics.zhuishushenqi.com).
 * Core: transport (plain-HTTP proxy + CONNECT/TLS proxy), routing by host and path, data loading,
 * and the in-memory store of what earlier requests stored. The areas live in BookApi, StoreApi,
 * AccountApi, PayApi and ShellApi; each registers its routes here.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class StubServer {
    /** One handler per route; returns a JsonElement (JSON), String (HTML/text), byte[] (PNG) or MockResponse. */
    public interface Handler { Object handle(Req r) throws Exception; }

    public static final String COOKIE = "ZJC77w_checklogin";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final MockWebServer http = new MockWebServer();   // plain proxy: absolute-form requests
    final MockWebServer https = new MockWebServer();  // CONNECT, then TLS
    final Map<String, Handler> routes = new LinkedHashMap<>();
    final Random random = new Random();
    File trustStore;

    // ---- data (read from the data directory at start) ----
    JsonObject site;
    JsonArray books, booklists, reviews, comments, users, groups;

    // ---- store: what earlier requests left ----
    final Map<String, String> sessions = new HashMap<>();       // cookie token -> uid
    final Map<String, String> smsCodes = new HashMap<>();       // phone -> last SMS text (code or new password)
    final Map<String, JsonObject> orders = new LinkedHashMap<>(); // ordernum -> top-up order
    final Map<String, Integer> searches = new HashMap<>();      // hot-word hits
    final Map<String, byte[]> uploads = new HashMap<>();        // avatar path -> bytes
    final List<String> failing = new ArrayList<>();             // test: address parts that get no answer
    int nextId = 1000;
    BookApi bookApi;

    public StubServer(File dataDir) throws IOException {
        site = read(dataDir, "site.json").getAsJsonObject();
        books = read(dataDir, "books.json").getAsJsonArray();
        JsonObject social = read(dataDir, "social.json").getAsJsonObject();
        booklists = social.getAsJsonArray("booklists");
        reviews = social.getAsJsonArray("reviews");
        comments = social.getAsJsonArray("comments");
        JsonObject people = read(dataDir, "users.json").getAsJsonObject();
        users = people.getAsJsonArray("users");
        groups = people.getAsJsonArray("redGroups");
        for (JsonElement u : users) {
            JsonObject o = u.getAsJsonObject();
            for (String k : new String[]{"shelf", "history", "bought", "records", "signs", "shares"})
                if (!o.has(k)) o.add(k, new JsonArray());
        }
        bookApi = new BookApi(this);
        new StoreApi(this);
        new AccountApi(this);
        new PayApi(this);
        new ShellApi(this);
    }

    static JsonElement read(File dir, String name) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dir, name).toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    /** Adds a route. Key "appi:ctrl/action" for the own backend's ThinkPHP paths on any *.example host,
     *  or "host/path"; a key ending in "*" matches by prefix. */
    void route(String key, Handler h) { routes.put(key, h); }

    // ------------------------------------------------------------------ transport

    /** Starts both listeners on loopback: HTTP proxy on httpPort, HTTPS (CONNECT) proxy on httpPort+1 (0 = free ports). */
    public void start(InetAddress addr, int httpPort) throws Exception {
        HeldCertificate.Builder certFor = new HeldCertificate.Builder()
                .commonName("api.example").addSubjectAlternativeName("api.example")
                .addSubjectAlternativeName("*.example").addSubjectAlternativeName("localhost");
        for (String site : new String[]{"bookapp", "bookmarket", "bookserver", "bookshop", "bookstore", "paysite", "shop"})
            certFor.addSubjectAlternativeName("*." + site + ".example"); // a wildcard covers one label only
        HeldCertificate cert = certFor.build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(null, null);
        ks.setCertificateEntry("stubserver", (Certificate) cert.certificate());
        trustStore = File.createTempFile("stubserver-trust", ".jks");
        trustStore.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustStore)) { ks.store(out, "changeit".toCharArray()); }

        Dispatcher d = new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest rr) { return serve(rr); }
        };
        http.setDispatcher(d);
        https.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest rr) { return serve(rr); }
            @Override public MockResponse peek() { return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END); }
        });
        https.useHttps(serverCerts.sslSocketFactory(), true);
        https.setProtocolNegotiationEnabled(false);
        http.start(addr, httpPort);
        https.start(addr, httpPort == 0 ? 0 : httpPort + 1);
    }

    public void stop() throws IOException {
        http.shutdown();
        https.shutdown();
    }

    public int httpPort() { return http.getPort(); }
    public int httpsPort() { return https.getPort(); }
    public String trustStorePath() { return trustStore.getAbsolutePath(); }

    /** Data directory: system property "stub.data", default stubs/server/data (relative to the project dir). */
    static File dataDir() { return new File(System.getProperty("stub.data", "stubs/server/data")); }

    /** For tests: starts in-process on free loopback ports and points this JVM's proxy and trust settings at it. */
    public static StubServer startForTests() throws Exception {
        StubServer s = new StubServer(dataDir());
        s.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + s.httpPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + s.httpsPort());
        System.setProperty("javax.net.ssl.trustStore", s.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        // JSSE sets itself up once per JVM, asking the first security provider for EC parameters; Robolectric later puts
        // Conscrypt first, which cannot give them all, so the set-up is done here while the JDK's providers lead
        javax.net.ssl.SSLContext.getDefault().createSSLEngine();
        return s;
    }

    /** For runs: java stubserver.StubServer [port] (default 8089; HTTPS proxy on port+1). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8089);
        StubServer s = new StubServer(dataDir());
        s.start(InetAddress.getByName("127.0.0.1"), port);
        System.out.println("stub server running; point the app's JVM at it with:");
        System.out.println("  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.httpPort()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.httpsPort()
                + " -Djavax.net.ssl.trustStore=" + s.trustStorePath()
                + " -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=JKS");
        System.out.println("press Ctrl-C to stop");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ test-only accessors

    /** The last SMS the server "sent" to this phone (a 4-digit code, or a new password after a reset). */
    public synchronized String smsFor(String phone) { return smsCodes.get(phone); }

    /** Until heal(), a request whose address contains part breaks off unanswered, as on a lost network. */
    public synchronized void fail(String part) { failing.add(part); }

    public synchronized void heal() { failing.clear(); }

    /** Publishes an app version (site.json "version"), as a release would. */
    public synchronized void release(int code, String name) {
        site.getAsJsonObject("version").addProperty("code", "" + code);
        site.getAsJsonObject("version").addProperty("name", name);
    }

    /** A field the server keeps with a user (e.g. "devToken" from Index/devtoken, "channel" from Index/wxreg), or null. */
    public synchronized String userField(String uid, String key) { JsonObject u = userById(uid); return u == null ? null : str(u, key); }

    /** Marks a top-up order as paid, as the payment service's notification would, and credits its coins. */
    public synchronized boolean confirmPaid(String ordernum) { return PayApi.confirm(this, ordernum); }

    /** The newest top-up order number made for a user (tests use it with confirmPaid). */
    public synchronized String lastOrderOf(int uid) {
        String last = null;
        for (JsonObject o : orders.values()) if (o.get("uid").getAsInt() == uid) last = o.get("ordernum").getAsString();
        return last;
    }

    // ------------------------------------------------------------------ routing

    MockResponse serve(RecordedRequest rr) {
        if ("CONNECT".equals(rr.getMethod())) return new MockResponse().setResponseCode(200).removeHeader("Content-Length");
        try {
            Req r = new Req(rr);
            synchronized (this) {
                for (String part : failing)
                    if (r.url.toString().contains(part)) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
            Handler h = null;
            if (r.action != null && r.host.endsWith(".example")) h = routes.get("appi:" + r.action);
            if (h == null) h = routes.get(r.host + r.path);
            if (h == null) {
                String best = null;
                for (String k : routes.keySet())
                    if (k.endsWith("*") && (r.host + r.path).startsWith(k.substring(0, k.length() - 1))
                            && (best == null || k.length() > best.length())) best = k;
                if (best != null) h = routes.get(best);
            }
            if (h == null) return notFound();
            Object o;
            synchronized (this) { o = h.handle(r); }
            MockResponse resp;
            if (o == null) return notFound();
            else if (o instanceof MockResponse) resp = (MockResponse) o;
            else if (o instanceof byte[]) resp = new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write((byte[]) o));
            else if (o instanceof JsonElement) resp = new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson((JsonElement) o));
            else {
                String s = o.toString();
                resp = new MockResponse().setHeader("Content-Type", (s.startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8").setBody(s);
            }
            for (String c : r.setCookies) resp.addHeader("Set-Cookie", c);
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    static MockResponse notFound() { return new MockResponse().setResponseCode(404).setBody("not found"); }

    /** One request, with its parameters from the query, the form body and the ThinkPHP path (/k/v/...). */
    public class Req {
        public final String method, host, path;
        public final HttpUrl url;
        public final RecordedRequest raw;
        /** "controller/action" in lower case for own-backend ThinkPHP paths (/Appi/...), "module/controller/action" for others, else null. */
        public String action;
        /** Path segments after the ThinkPHP action, or after the route's path for other hosts. */
        public final List<String> seg = new ArrayList<>();
        final Map<String, String> params = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        byte[] body;

        Req(RecordedRequest rr) throws Exception {
            raw = rr;
            method = rr.getMethod();
            String line = rr.getRequestLine(); // getPath() turns an absolute-form target into "/"
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            String hostHeader = rr.getHeader("Host");
            if (target.startsWith("http://") || target.startsWith("https://")) url = HttpUrl.get(target);
            else url = HttpUrl.get("https://" + (hostHeader == null ? "localhost" : hostHeader) + target);
            host = url.host();
            path = url.encodedPath();
            for (String n : url.queryParameterNames()) params.put(n, url.queryParameter(n));
            body = rr.getBody().readByteArray();
            String ct = rr.getHeader("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded") || ct == null && body.length > 0 && "POST".equals(method))
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (pair.isEmpty()) continue;
                    int i = pair.indexOf('=');
                    params.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
                }
            if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(ct);
            String s = null;
            if (path.equals("/index.php") && url.queryParameter("s") != null) s = url.queryParameter("s");
            else if (path.toLowerCase().startsWith("/appi/")) s = String.join("/", url.pathSegments());
            if (s != null) {
                List<String> parts = new ArrayList<>();
                String[] all = s.split("/", -1);
                int i = 0;
                for (; i < all.length && parts.size() < 3; i++) if (!all[i].isEmpty()) parts.add(all[i]);
                if (parts.size() == 3) {
                    action = parts.get(1).toLowerCase() + "/" + parts.get(2).toLowerCase();
                    if (!parts.get(0).equalsIgnoreCase("appi")) action = parts.get(0).toLowerCase() + "/" + action; // e.g. s=Home/index/index2
                    // pairs /k/v; an empty segment where a key would be is skipped, so "gender//t_status/1" = gender "" + t_status 1
                    for (; i < all.length; i++) {
                        if (all[i].isEmpty()) continue;
                        seg.add(all[i]);
                        if (i + 1 < all.length) { params.putIfAbsent(all[i], all[i + 1]); seg.add(all[++i]); }
                    }
                }
            } else {
                List<String> ps = url.pathSegments();
                for (String p : ps) if (!p.isEmpty()) seg.add(p);
            }
        }

        void parseMultipart(String ct) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                String content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!m.find()) continue;
                if (head.contains("filename=")) params.put("@" + m.group(1), content);
                else params.put(m.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        public String p(String k) { return params.get(k); }
        public String p(String k, String def) { String v = params.get(k); return v == null || v.isEmpty() ? def : v; }
        public int i(String k, int def) {
            try { return Integer.parseInt(params.get(k).trim()); } catch (Exception e) { return def; }
        }
        public byte[] file(String k) { String v = params.get("@" + k); return v == null ? null : v.getBytes(StandardCharsets.ISO_8859_1); }

        public String cookie(String name) {
            for (String h : raw.getHeaders().values("Cookie"))
                for (String c : h.split(";")) {
                    int i = c.indexOf('=');
                    if (i > 0 && c.substring(0, i).trim().equals(name)) return c.substring(i + 1).trim();
                }
            return null;
        }

        /** The signed-in user: by the session cookie, else by a "uid" parameter. */
        public JsonObject user() {
            String t = cookie(COOKIE);
            if (t != null && sessions.containsKey(t)) return userById(sessions.get(t));
            return userById(p("uid"));
        }

        public void setCookie(String c) { setCookies.add(c); }
    }

    // ------------------------------------------------------------------ shared helpers for the areas

    JsonObject userById(String id) {
        if (id == null) return null;
        for (JsonElement u : users) if (u.getAsJsonObject().get("id").getAsString().equals(id.trim())) return u.getAsJsonObject();
        return null;
    }

    JsonObject userByTel(String tel) {
        for (JsonElement u : users) if (tel != null && tel.equals(str(u.getAsJsonObject(), "tel"))) return u.getAsJsonObject();
        return null;
    }

    /** Starts a session for the user: returns "ZJC77w_checklogin=<token>" and sets it as a cookie. */
    String newSession(Req r, JsonObject u) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(token, u.get("id").getAsString());
        r.setCookie(COOKIE + "=" + token + "; Path=/");
        return COOKIE + "=" + token;
    }

    JsonObject book(String id) {
        for (JsonElement b : books) if (b.getAsJsonObject().get("_id").getAsString().equals(id)) return b.getAsJsonObject();
        return null;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    static int num(JsonObject o, String k, int def) {
        JsonElement e = o.get(k);
        return e == null || e instanceof JsonNull ? def : e.getAsInt();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** ISO time ("yyyy-MM-ddTHH:mm:ss.000Z" style, local clock) of now minus the given hours. */
    static String iso(double hoursAgo) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'").format(new Date(System.currentTimeMillis() - (long) (hoursAgo * 3600_000)));
    }

    static String now(String fmt) { return new SimpleDateFormat(fmt).format(new Date()); }

    static String today() { return now("yyyy-MM-dd"); }

    /** A tiny solid PNG of the given colour (RRGGBB), size x size. */
    static byte[] png(String rgb, int size) {
        try {
            int c = Integer.parseInt(rgb, 16);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) { raw.write(c >> 16); raw.write(c >> 8 & 255); raw.write(c & 255); }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            Buffer ihdr = new Buffer().writeInt(size).writeInt(size).writeByte(8).writeByte(2).writeByte(0).writeByte(0).writeByte(0);
            chunk(out, "IHDR", ihdr.readByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) { throw new RuntimeException(e); }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        Buffer b = new Buffer().writeInt(data.length);
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        b.write(t).write(data).writeInt((int) crc.getValue());
        out.write(b.readByteArray());
    }

    /** A colour picked from a name, for avatars and pictures that have none in the data. */
    static String colorOf(String name) {
        String[] c = {"e57373", "64b5f6", "81c784", "ffb74d", "ba68c8", "4db6ac", "f06292", "a1887f"};
        return c[Math.abs(name.hashCode()) % c.length];
    }
}
