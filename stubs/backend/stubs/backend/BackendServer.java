// Part of the backend stand-in (stubs/backend): it serves the app's REST API on this machine, as the real servers are not reachable in tests.
package stubs.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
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
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private BackendServer(ServerSocket socket) { this.socket = socket; }

    static void on(String method, String path, boolean auth, H h) { ROUTES.add(new Route(method, path, auth, h)); }

    public static synchronized BackendServer start(int port) throws IOException {
        if (home == null) init();
        BackendServer s = new BackendServer(new ServerSocket(port, 50, InetAddress.getByName("localhost")));
        s.pool.execute(() -> {
            while (!s.socket.isClosed()) {
                try {
                    Socket c = s.socket.accept();
                    s.clients.add(c);
                    s.pool.execute(() -> s.serve(c));
                } catch (IOException ignored) { }
            }
        });
        base = "http://localhost:" + s.port() + "/";
        log("listening on " + base);
        return s;
    }

    public int port() { return socket.getLocalPort(); }

    public void stop() {
        try {
            socket.close();
            for (Socket c : clients) c.close();
        } catch (IOException ignored) { }
        pool.shutdownNow();
    }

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

    /** A system property "backend.<key>" (set by tests) wins over backend.properties. */
    static String conf(String key, String def) { return System.getProperty("backend." + key, CONF.getProperty(key, def)); }

    static void log(String msg) { System.out.println("[backend] " + msg); }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.length() == 0 ? null : b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    /** HTTP/1.1 on one connection: requests with Content-Length or chunked bodies, kept alive unless streamed. */
    private void serve(Socket c) {
        try (Socket sock = c; InputStream in = new BufferedInputStream(sock.getInputStream()); OutputStream out = sock.getOutputStream()) {
            for (String first; (first = line(in)) != null && !first.isEmpty(); ) {
                String[] rl = first.split(" ");
                Req r = new Req();
                r.method = rl[0];
                String target = rl[1], raw = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
                r.path = target.replaceAll("\\?.*", "").replaceAll("/+$", "").replaceAll("^/+", "");
                r.q = parseQuery(raw);
                for (String h; (h = line(in)) != null && !h.isEmpty(); )
                    if (h.indexOf(':') > 0) r.headers.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
                    for (int n; (n = Integer.parseInt(line(in).trim().split(";")[0], 16)) > 0; line(in)) body.write(read(in, n));
                    line(in);
                } else if (r.header("Content-Length") != null) body.write(read(in, Integer.parseInt(r.header("Content-Length"))));
                r.body = new String(body.toByteArray(), StandardCharsets.UTF_8);
                Res res;
                try {
                    res = dispatch(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    res = Res.err(500, "INTERNAL_ERROR", String.valueOf(e));
                }
                log(r.method + " /" + r.path + (raw == null ? "" : "?" + raw) + " -> " + res.code);
                StringBuilder h = new StringBuilder("HTTP/1.1 " + res.code + " " + (res.code < 300 ? "OK" : "Error") + "\r\n");
                h.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))).append("\r\n");
                for (Map.Entry<String, String> e : res.headers.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
                if (res.type != null) h.append("Content-Type: ").append(res.type).append("\r\n");
                boolean close = res.stream != null || "close".equalsIgnoreCase(r.header("Connection"));
                if (res.stream == null) h.append("Content-Length: ").append(res.body == null ? 0 : res.body.length).append("\r\n");
                h.append(close ? "Connection: close\r\n\r\n" : "\r\n");
                out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
                if (res.stream != null) res.stream.write(out);
                else if (res.body != null) out.write(res.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            clients.remove(c);
        }
    }

    private static byte[] read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int k = 0, got; k < n; k += got) if ((got = in.read(b, k, n - k)) < 0) throw new IOException("body cut short");
        return b;
    }

    /** The app's User-Agent starts with its name and version, e.g. "cynenix/5.2.0 (Linux; ...". */
    private static final Pattern APP_VERSION = Pattern.compile("^cynenix/([0-9.]+) ");

    private static synchronized Res dispatch(Req r) throws Exception {
        Matcher app = APP_VERSION.matcher(String.valueOf(r.header("User-Agent")));
        if (app.find() && !Places.compatible(app.group(1)))
            return Res.err(410, "UPDATE_REQUIRED", "minimum version " + conf("min.version", "0"));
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

    static final class Req {
        String method, path, body;
        String[] g;
        Map<String, String> q;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Accounts.User user;
        private Map<String, String> form;

        String q(String k) { String v = q.get(k); return v == null || v.isEmpty() ? null : v; }

        String header(String k) { return headers.get(k); }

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
