// Part of the backend stand-in (stubs/backend): it serves the app's REST API on this machine, as the real servers are not reachable in tests.
package stubs.backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;

import static stubs.backend.BackendServer.on;
import static stubs.backend.Json.l;
import static stubs.backend.Json.m;

/** The ticket library's backend: signed sync, ticket and log requests for the tickets that bookings issued. */
final class TicketBackend {
    static final Map<String, Map<String, Object>> TICKETS = new ConcurrentHashMap<>();
    static final List<Object> LOGS = new ArrayList<>();
    private static String key, path;

    static void routes() throws Exception {
        File f = new File(BackendServer.home, BackendServer.conf("ticket.settings", "../../src/main/res/values/ticket_backend.xml"));
        String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        key = setting(xml, "ticket_backend_api_key");
        path = new java.net.URL(setting(xml, "ticket_backend_url")).getPath().replaceAll("^/+|/+$", "");
        String service = path + (path.isEmpty() ? "" : "/") + "index.php/mobileService/";
        on("POST", Pattern.quote(service + "sync"), false, r -> signed(r, sync(r.json())));
        on("POST", Pattern.quote(service + "ticket"), false, r -> signed(r, tickets(r.json())));
        on("POST", Pattern.quote(service + "log"), false, r -> {
            LOGS.add(r.json().get("logs"));
            return m();
        });
        on("GET", "_stub/ticket-logs", false, r -> LOGS);
        on("GET", Pattern.quote(path + "/resources/ticket_template_colors.json"), false,
                r -> new Res(200, "application/json", colors().getBytes(StandardCharsets.UTF_8)));
    }

    private static String setting(String xml, String name) {
        Matcher mt = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]*)<").matcher(xml);
        if (!mt.find()) throw new IllegalStateException(name + " missing in ticket settings");
        return mt.group(1).trim();
    }

    static String hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String nz(String s) { return s == null ? "" : s; }

    /** Checks the request signature, then answers with a signed ASCII body. */
    private static Res signed(Req r, Object answer) {
        String host = nz(r.header("Host")), port = host.contains(":") ? host.substring(host.indexOf(':') + 1) : "80";
        String expected = hmac(hmac(r.body) + "|" + host.replaceAll(":.*", "") + "|" + port + "|/" + r.path + "|" + nz(r.header("X-Eos-Date"))
                + "|" + nz(r.header("Content-Type")) + "|" + nz(r.header("Authorization")) + "|" + nz(r.header("X-TICKeos-Anonymous"))
                + "|" + nz(r.header("X-EOS-SSO")) + "|" + nz(r.header("User-Agent")));
        if (!expected.equalsIgnoreCase(nz(r.header("X-Api-Signature"))))
            answer = null;
        String body = ascii(answer == null ? Json.write(m("message", "invalid request signature")) : Json.write(answer));
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = f.format(Date.from(java.time.Instant.now())), type = "application/json; charset=utf-8";
        Res res = new Res(answer == null ? 401 : 200, type, body.getBytes(StandardCharsets.US_ASCII));
        res.headers.put("X-Eos-Date", date);
        res.headers.put("X-Api-Signature", hmac(hmac(body) + "|" + date + "|" + type));
        return res;
    }

    private static String ascii(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) if (c < 0x80) b.append(c); else b.append(String.format("\\u%04x", (int) c));
        return b.toString();
    }

    /** Called when a booking issues a ticket of the ticket library's provider. */
    static void issue(Map<String, Object> ticket, Bookings.Booking b) {
        TICKETS.put((String) ticket.get("providerTicketId"), m("ticket", ticket, "booking", b.id, "issued", City.now()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> known(Object entry) {
        Map<String, Object> e = (Map<String, Object>) entry, t = TICKETS.get(String.valueOf(e.get("ticket_id")));
        if (t == null) return null;
        Object code = ((Map<String, Object>) t.get("ticket")).get("customerCode");
        return code.equals(e.get("customer_code")) ? t : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sync(Map<String, Object> body) {
        List<Object> ids = new ArrayList<>();
        for (Object e : (List<Object>) body.getOrDefault("tickets", l())) if (known(e) != null) ids.add(((Map<String, Object>) e).get("ticket_id"));
        byte[] colors = colors().getBytes(StandardCharsets.UTF_8);
        return m("tickets", ids, "ticket_template_colors", m("identifier", "ticket_template_colors", "hash", sha1(colors),
                "mime_type", "application/json", "size", colors.length,
                "url", BackendServer.base + path + "/resources/ticket_template_colors.json"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> tickets(Map<String, Object> body) {
        Map<String, Object> out = m();
        boolean details = Boolean.TRUE.equals(body.get("details"));
        for (Object e : (List<Object>) body.getOrDefault("tickets", l())) {
            Map<String, Object> t = known(e);
            if (t == null) continue;
            Map<String, Object> ticket = (Map<String, Object>) t.get("ticket");
            String id = (String) ticket.get("providerTicketId");
            long from = City.parseIso((String) ticket.get("validityFrom")), until = City.parseIso((String) ticket.get("validityUntil"));
            String title = City.str("transitProvider").toUpperCase() + " " + ticket.get("name");
            Map<String, Object> meta = m("purchase_id", id, "title", title, "description", ticket.get("subtitle"), "anonymous", true,
                    "customer_code", ticket.get("customerCode"), "validity_begin", from * 1000, "validity_end", until * 1000,
                    "purchase_datetime", (Long) t.get("issued") * 1000,
                    "valid_datetime_string", City.today(from, "dd.MM.yy HH:mm") + " - " + City.today(until, "dd.MM.yy HH:mm"),
                    "distribution_method", "mobile", "vu_name", City.str("transitProvider").toUpperCase(), "vu_role", City.str("transitProvider"));
            Map<String, Object> entry = m("meta", Json.write(meta));
            if (details) entry.put("template", Json.write(template(id, title, ticket, from, until)));
            out.put(id, entry);
        }
        return m("tickets", out);
    }

    private static Map<String, Object> template(String id, String title, Map<String, Object> t, long from, long until) {
        String logo = Base64.getEncoder().encodeToString(Images.text(240, 96, new java.awt.Color(0, 61, 124), City.str("transitProvider").toUpperCase()));
        String emblem = Base64.getEncoder().encodeToString(Images.text(96, 96, new java.awt.Color(0, 61, 124), City.str("transitProvider").substring(0, 1).toUpperCase()));
        String code = Base64.getEncoder().encodeToString(Images.code(id + "|" + t.get("customerCode") + "|" + from + "|" + until, 31, 8));
        String page = "<html><head><style>{css}</style></head><body class=\"page\"><div class=\"beacon\" style=\"background:{color_code}\">"
                + "<h2>" + title + "</h2></div><p>" + t.get("subtitle") + "</p><p>" + City.today(from, "dd.MM.yyyy HH:mm") + " - "
                + City.today(until, "dd.MM.yyyy HH:mm") + "</p><p>Nr. " + id + "</p><img src=\"data:image/png;base64,{aztec_barcode}\"/></body></html>";
        Map<String, Object> text = m("type", "text", "text", title, "color", "#FFFFFF", "size", 18, "bold", true);
        return m("purchase_id", id, "content", m("type", "eos", "pages", l(page), "images", m("logo", logo, "emblem", emblem, "aztec_barcode", code),
                "styles", m("global", "body{font-family:sans-serif;margin:0}.beacon{color:#fff;padding:12px}", "valid", "", "future", "", "invalid", ".beacon{background:#999999}"),
                "logo_width", "120", "header", m("height", 50, "warn_time", 120,
                        "global", m("background", m("type", "color", "color", "#003d7c"), "left", m("type", "image", "key", "logo"), "top", text,
                                "bottom", m("type", "text", "text", t.get("subtitle"), "color", "#FFFFFF", "size", 14),
                                "right", m("type", "analog_clock", "color", "#FFFFFF")),
                        "valid", m("left", m("type", "animated_image", "key", "emblem", "animation", m("type", "circular", "speed", 90)),
                                "right", m("type", "countup_security_method", "schemata_default", "%HH%:%mm%:%ss%")),
                        "warn", m("right", m("type", "security_dots", "color_default", "#FFFFFF", "color_active", "#FFD700", "size_default", 4,
                                "size_active", 8, "speed", 0.5, "count", 5, "distance", 6)),
                        "future", m("right", m("type", "countdown_security_method", "schemata_default", "%H%:%mm%:%ss%")),
                        "invalid", m("background", m("type", "color", "color", "#999999")))));
    }

    /** Control colours per day for the ticket pages, from today on. */
    static String colors() {
        String[] palette = {"#1e90ff", "#ff8c00", "#2e8b57", "#c71585", "#8b4513", "#4b0082", "#b22222"};
        Map<String, Object> c = m();
        long day = City.now() - City.now() % 86400;
        for (int i = -1; i < 8; i++) {
            long t = day + i * 86400L;
            c.put(City.today(t, "yyyy-MM-dd"), palette[(int) Math.floorMod(t / 86400, (long) palette.length)]);
        }
        return Json.write(c);
    }

    private static String sha1(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
