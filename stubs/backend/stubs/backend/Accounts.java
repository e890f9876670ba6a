// Part of the backend stand-in (stubs/backend): it serves the app's REST API on this machine, as the real servers are not reachable in tests.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;

import static stubs.backend.BackendServer.on;
import static stubs.backend.Json.m;

/** Accounts: e-mail links, registration, tokens, the user record, PIN and driver's licence. */
final class Accounts {
    static final AtomicLong SEQ = new AtomicLong(1000);
    static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, Object[]> ACCESS = new ConcurrentHashMap<>();
    private static final Map<String, User> REFRESH = new ConcurrentHashMap<>();
    private static final Map<String, String[]> MAIL_TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RND = new SecureRandom();
    static volatile String lastLink;
    static final Map<String, String> LINKS = new ConcurrentHashMap<>();

    static final class User {
        final String id = "u" + SEQ.incrementAndGet(), key;
        String email, firstname, lastname, phoneNumber, birthDate, imageUrl, dlStatus = "NOT_AVAILABLE";
        Map<String, Object> address;
        long addressAt, dlAt;
        Integer pin;
        boolean verified;
        final Map<String, Object> favorites = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> methods = new LinkedHashMap<>(), profiles = new LinkedHashMap<>(),
                addresses = new LinkedHashMap<>();
        final List<Map<String, Object>> invoices = new ArrayList<>();

        User(String key, String email) { this.key = key; this.email = email; }

        String dl() {
            if ("IN_PROGRESS".equals(dlStatus) && City.now() - dlAt >= checkSeconds()) dlStatus = "VALIDATED";
            return dlStatus;
        }

        Map<String, Object> json() {
            Map<String, Object> a = address == null ? null : new LinkedHashMap<>(address);
            if (a != null) {
                boolean complete = a.get("streetAddress") != null && a.get("postalCode") != null && a.get("city") != null;
                a.put("validationStatus", !complete ? "REJECTED" : City.now() - addressAt >= checkSeconds() ? "ACCEPTED" : "PENDING");
            }
            return m("userId", id, "username", email, "firstname", firstname, "lastname", lastname, "primaryEmailAddress", email,
                    "imageUrl", imageUrl, "phoneNumber", phoneNumber, "birthDate", birthDate, "privateAddress", a);
        }
    }

    static long checkSeconds() { return Long.parseLong(BackendServer.conf("check.seconds", "20")); }

    static String random() {
        byte[] b = new byte[24];
        RND.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static boolean wellFormed(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }

    static User userFor(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Object[] a = ACCESS.get(authorization.substring(7).trim());
        if (a == null || (Long) a[1] < City.now()) return null;
        return (User) a[0];
    }

    private static Map<String, Object> token(User u) {
        String access = random(), refresh = random();
        ACCESS.put(access, new Object[]{u, City.now() + Long.parseLong(BackendServer.conf("token.ttl", "3600"))});
        REFRESH.put(refresh, u);
        u.verified = true;
        return m("access_token", access, "refresh_token", refresh);
    }

    private static void mail(User u, String evt) {
        String t = random();
        MAIL_TOKENS.put(t, new String[]{u.email.toLowerCase(), String.valueOf(City.now() + 86400)});
        lastLink = BackendServer.conf("email.link", "cynenix://login") + "?token=" + t + "&evt=" + evt;
        LINKS.put(u.email.toLowerCase(), lastLink);
        BackendServer.log("e-mail to " + u.email + ": " + lastLink);
    }

    /** Google id tokens are JWTs: the e-mail is read from the payload (not verified here). */
    private static String googleEmail(String idToken) {
        try {
            String[] parts = idToken.split("\\.");
            return (String) Json.obj(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).get("email");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Res notFound() { return Res.err(404, "USER_NOT_FOUND", "no user for these credentials"); }

    static void routes() {
        on("POST", "user/v1/auth/email-token", false, r -> {
            String email = (String) r.json().get("email");
            if (!wellFormed(email)) return Res.err(400, "INVALID_EMAIL", "not a well-formed e-mail address");
            User u = USERS.get(email.toLowerCase());
            if (u == null) return notFound();
            mail(u, u.verified ? "login" : "reg");
            return m("code", "EMAIL_SENT");
        });
        on("POST", "user/v1/registration/email", false, r -> {
            String email = (String) r.json().get("email");
            if (!wellFormed(email)) return Res.err(400, "INVALID_EMAIL", "not a well-formed e-mail address");
            User u = USERS.computeIfAbsent(email.toLowerCase(), k -> new User(k, email));
            mail(u, "reg");
            return Res.json(201, m("code", "EMAIL_SENT"));
        });
        on("POST", "user/v1/registration/googleId", false, r -> {
            String email = googleEmail((String) r.json().get("googleIdToken"));
            if (!wellFormed(email)) return Res.err(400, "INVALID_TOKEN", "id token carries no e-mail");
            return token(USERS.computeIfAbsent(email.toLowerCase(), k -> new User(k, email)));
        });
        on("POST", "user/v1/registration/facebook", false, r -> {
            Map<String, Object> b = r.json();
            String key = "facebook:" + b.get("appId") + ":" + b.get("accessToken");
            return token(USERS.computeIfAbsent(key, k -> new User(k, null)));
        });
        on("POST", "user/v1/auth/token", false, Accounts::grant);
        on("POST", "user/v1/auth/logout", true, r -> {
            ACCESS.values().removeIf(a -> a[0] == r.user);
            REFRESH.values().removeIf(u -> u == r.user);
            return m("code", "LOGGED_OUT");
        });
        on("GET", "user/v1/users/me", true, r -> r.user.json());
        on("PUT", "user/v1/users/me", true, r -> {
            Map<String, Object> b = r.json();
            User u = r.user;
            u.firstname = (String) b.get("firstname");
            u.lastname = (String) b.get("lastname");
            u.phoneNumber = (String) b.get("phoneNumber");
            u.birthDate = (String) b.get("birthDate");
            @SuppressWarnings("unchecked")
            Map<String, Object> a = (Map<String, Object>) b.get("privateAddress");
            if (a != null) a.remove("validationStatus");
            if (a == null ? u.address != null : !a.equals(u.address)) u.addressAt = City.now();
            u.address = a;
            return u.json();
        });
        on("GET", "user/v1/users/me/pin/exists", true, r -> m("hasPin", r.user.pin != null));
        on("PUT", "user/v1/users/me/pin", true, r -> {
            Object pin = r.json().get("pin");
            if (!(pin instanceof Number) || ((Number) pin).intValue() < 0 || ((Number) pin).intValue() > 9999)
                return Res.err(400, "INVALID_PIN", "a PIN has four digits");
            r.user.pin = ((Number) pin).intValue();
            return m("hasPin", true);
        });
        on("POST", "user/v1/users/me/pin/verify", true, r -> m("checkResult", verify(r.user, r.json().get("pin"))));
        on("GET", "user/v1/driverlicense/me/status", true, r -> m("status", r.user.dl(),
                "expiryDate", "VALIDATED".equals(r.user.dl()) ? City.today(r.user.dlAt + 5 * 365 * 86400L, "yyyy-MM-dd") : null));
        on("POST", "user/v1/driverlicense/me/validations", true, r -> {
            Object ref = r.json().get("scanReference");
            if (ref == null || ref.toString().isEmpty()) return Res.err(400, "INVALID_REQUEST", "scanReference missing");
            r.user.dlStatus = "IN_PROGRESS";
            r.user.dlAt = City.now();
            return Res.json(201, m("status", "IN_PROGRESS"));
        });
        on("GET", "_stub/last-email-link", false, r -> {
            String link = r.q("email") == null ? lastLink : LINKS.get(r.q("email").toLowerCase());
            return link == null ? Res.err(404, "NOT_FOUND", "no e-mail sent yet")
                    : new Res(200, "text/plain; charset=utf-8", link.getBytes(StandardCharsets.UTF_8));
        });
    }

    static boolean verify(User u, Object pin) {
        if (u.pin == null || pin == null) return false;
        try {
            return u.pin == (int) Double.parseDouble(pin.toString());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Object grant(Req r) {
        String type = String.valueOf(r.form("grant_type"));
        switch (type) {
            case "email_token": {
                String[] t = r.form("email_token") == null ? null : MAIL_TOKENS.get(r.form("email_token"));
                String email = r.form("username");
                if (t == null || email == null || !t[0].equals(email.toLowerCase()) || Long.parseLong(t[1]) < City.now())
                    return Res.err(400, "INVALID_GRANT", "e-mail token unknown, used or expired");
                MAIL_TOKENS.remove(r.form("email_token"));
                return token(USERS.get(t[0]));
            }
            case "google_id_token": {
                String email = googleEmail(r.form("google_id_token"));
                User u = email == null ? null : USERS.get(email.toLowerCase());
                return u == null ? notFound() : token(u);
            }
            case "facebook_access_token": {
                User u = USERS.get("facebook:" + r.form("facebook_app_id") + ":" + r.form("facebook_access_token"));
                return u == null ? notFound() : token(u);
            }
            case "refresh_token": {
                User u = r.form("refresh_token") == null ? null : REFRESH.remove(r.form("refresh_token"));
                return u == null ? Res.err(400, "INVALID_GRANT", "refresh token unknown") : token(u);
            }
            default:
                return Res.err(400, "UNSUPPORTED_GRANT_TYPE", type);
        }
    }
}
