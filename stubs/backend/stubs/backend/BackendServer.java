package stubs.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST API, the ticket library's backend and the images they hand out,
 * on this machine. Start: main(port) or {@link #start(int)}.
 */
public final class BackendServer {

    interface H { Object on(Req r) throws Exception; }

    private static final class Route {
        final String method; final Pattern p; final boolean auth; final H h;
        Route(String method, String path, boolean auth, H h) {
            this.method = method; this.p = Pattern.compile(path); this.auth = auth; this.h = h;
        }
    }

    static final Properties CONF = new Properties();
    static File home;
    static String base;
    private static final List<Route> ROUTES = new ArrayList<>();
    private final HttpServer http;

    private BackendServer(HttpServer http) { this.http = http; }

    static void on(String method, String path, boolean auth, H h) { ROUTES.add(new Route(method, path, auth, h)); }

    public static synchronized BackendServer start(int port) throws IOException {
        if (home == null) init();
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", BackendServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        base = "http://localhost:" + http.getAddress().getPort() + "/";
        log("listening on " + base);
        return new BackendServer(http);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        String p = args.length > 0 ? args[0] : System.getProperty("backend.port", "8089");
        start(Integer.parseInt(p));
    }

    private static void init() throws IOException {
        try {
            load();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void load() throws Exception {
        System.setProperty("java.awt.headless", "true");
        File dir = new File(System.getProperty("backend.home", "stubs/backend")).getAbsoluteFile();
        for (File d = new File("").getAbsoluteFile(); !new File(dir, "backend.properties").exists() && d != null; d = d.getParentFile())
            dir = new File(d, "stubs/backend");
        home = dir;
        try (InputStream in = new FileInputStream(new File(home, "backend.properties"))) {
            CONF.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        City.load(new File(home, CONF.getProperty("data.file", "data/city.json")));
        Accounts.routes();
        Places.routes();
        Trips.routes();
        Bookings.routes();
        Billing.routes();
        TicketBackend.routes();
    }

    static String conf(String key, String def) { return CONF.getProperty(key, def); }

    static void log(String msg) { System.out.println("[backend] " + msg); }

    private static void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath().replaceAll("/+$", "").replaceAll("^/+", "");
        r.q = parseQuery(ex.getRequestURI().getRawQuery());
        r.headers = ex.getRequestHeaders();
        r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Res res;
        try {
            res = dispatch(r);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.err(500, "INTERNAL_ERROR", String.valueOf(e));
        }
        log(r.method + " /" + r.path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()) + " -> " + res.code);
        Headers h = ex.getResponseHeaders();
        for (Map.Entry<String, String> e : res.headers.entrySet()) h.set(e.getKey(), e.getValue());
        if (res.type != null) h.set("Content-Type", res.type);
        if (res.stream != null) {
            ex.sendResponseHeaders(res.code, 0);
            try (OutputStream out = ex.getResponseBody()) { res.stream.write(out); }
            return;
        }
        byte[] b = res.body == null ? new byte[0] : res.body;
        ex.sendResponseHeaders(res.code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    private static Res dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route rt : ROUTES) {
            Matcher m = rt.p.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!rt.method.equals(r.method)) continue;
            r.g = new String[m.groupCount() + 1];
            for (int k = 0; k <= m.groupCount(); k++) r.g[k] = m.group(k) == null ? null : URLDecoder.decode(m.group(k), "UTF-8");
            if (rt.auth) {
                r.user = Accounts.userFor(r.header("Authorization"));
                if (r.user == null) return Res.err(401, "UNAUTHORIZED", "access token missing, unknown or expired");
            }
            Object o = rt.h.on(r);
            if (o instanceof Res) return (Res) o;
            return o == null ? new Res(204, null, null) : Res.json(200, o);
        }
        return pathKnown ? Res.err(405, "METHOD_NOT_ALLOWED", r.method) : Res.err(404, "NOT_FOUND", "/" + r.path);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            try {
                if (e < 0) q.put(URLDecoder.decode(kv, "UTF-8"), "");
                else q.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            } catch (Exception ignored) { }
        }
        return q;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static final class Req {
        String method, path, body;
        String[] g;
        Map<String, String> q;
        Headers headers;
        Accounts.User user;
        private Map<String, String> form;

        String q(String k) { String v = q.get(k); return v == null || v.isEmpty() ? null : v; }

        String header(String k) { return headers.getFirst(k); }

        Map<String, Object> json() { return Json.obj(body); }

        String form(String k) {
            if (form == null) form = parseQuery(body);
            String v = form.get(k);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    interface Streamer { void write(OutputStream out) throws IOException; }

    static final class Res {
        final int code; final String type; final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Streamer stream;

        Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }

        static Res json(int code, Object o) {
            return new Res(code, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Res err(int code, String c, String message) {
            return json(code, Json.m("code", c, "message", message, "status", code));
        }
    }
}
