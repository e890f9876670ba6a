// Part of the backend stand-in (stubs/backend): it serves the app's REST API on this machine, as the real servers are not reachable in tests.
package stubs.backend;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Accounts.User;
import stubs.backend.BackendServer.Res;

import static stubs.backend.BackendServer.on;
import static stubs.backend.Json.l;
import static stubs.backend.Json.m;

/**
 * Billing stand-in: payment profiles, methods, addresses, invoices, discounts and promotions.
 * It answers unpaid (every payment attempt fails, no payment method or profile is taken) unless a
 * test has called {@link #setPaid(boolean)}; the server never sets it itself.
 */
public final class Billing {
    private Billing() { }

    /**
     * For tests only. Kept JVM-wide, so that test classes in another Robolectric sandbox reach the
     * running server, as a Boolean object, which no -D setting can give.
     */
    public static void setPaid(boolean p) { System.getProperties().put("backend.paid", p); }

    static boolean paid() { return Boolean.TRUE.equals(System.getProperties().get("backend.paid")); }

    /** The promotion runs until the end of the day promotion.days from now. */
    private static long promotionEnd() {
        return java.time.LocalDate.now(City.ZONE).plusDays(Long.parseLong(BackendServer.conf("promotion.days", "30")))
                .atTime(23, 59, 59).atZone(City.ZONE).toEpochSecond();
    }

    static Res declined() {
        return Res.err(402, "PAYMENT_FAILED", "billing stand-in: no payment is accepted");
    }

    /** The payment profiles stored for the user. */
    static List<Object> profiles(User u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : u.profiles.values()) out.add(profile(u, p));
        return out;
    }

    private static String name(User u) {
        return u.firstname == null ? String.valueOf(u.email) : (u.firstname + " " + (u.lastname == null ? "" : u.lastname)).trim();
    }

    private static Map<String, Object> profile(User u, Map<String, Object> p) {
        Map<String, Object> method = u.methods.get(p.get("paymentMethodId"));
        Object address = p.get("addressId") == null ? null : u.addresses.get(p.get("addressId"));
        return m("name", p.get("name"), "id", p.get("id"), "profileType", "PRIVATE", "paymentMethod", method, "address", address,
                "discountable", p.get("discountable"));
    }

    /** Charges a payment profile; null when paid, else the answer to send. */
    static Res charge(User u, String profileId, double amount, String description) {
        if (!paid()) return declined();
        if (profileId == null && !profiles(u).isEmpty()) profileId = (String) ((Map<?, ?>) profiles(u).get(0)).get("id");
        if (profileId == null || !u.profiles.containsKey(profileId))
            return Res.err(400, "DEFAULT_PROFILE_WITHOUT_PAYMENT", "no such payment profile");
        u.invoices.add(m("createdAt", City.iso(City.now()), "creditor", City.str("city"), "gross", Math.round(amount * 100) / 100.0,
                "items", l(m("description", description, "serviceStart", City.iso(City.now())))));
        return null;
    }

    static void routes() {
        // a Braintree client token (base64 JSON) for the gateway configured in braintree.config.url
        on("PUT", "pay/v1/braintree/new-client-token", true, r -> m("clientToken", java.util.Base64.getEncoder().encodeToString(
                Json.write(m("version", 2, "authorizationFingerprint", Accounts.random() + "&customer_id=" + r.user.id,
                        "configUrl", BackendServer.conf("braintree.config.url", ""))).getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        on("POST", "pay/v1/my/payment-methods", true, r -> {
            if (!paid()) return declined();
            Object nonce = ((Map<?, ?>) r.json().getOrDefault("braintree", m())).get("paymentMethodNonce");
            if (nonce == null) return Res.err(400, "INVALID_REQUEST", "paymentMethodNonce missing");
            String id = "pm-" + Accounts.SEQ.incrementAndGet(), n = nonce.toString();
            Map<String, Object> method = n.toLowerCase().contains("paypal")
                    ? m("id", id, "type", "PayPalAccount", "billingAgreementId", "BA-" + Math.abs(n.hashCode()))
                    : m("id", id, "type", "CreditCard", "cardType", "Visa",
                    "lastChars", n.replaceAll("\\D", "").length() >= 4 ? n.replaceAll("\\D", "").replaceAll(".*(....)$", "$1") : "1111",
                    "cardHolderName", name(r.user), "expirationYear", City.today(City.now() + 3 * 365 * 86400L, "yyyy"), "expirationMonth", "12");
            r.user.methods.put(id, method);
            return method;
        });
        on("GET", "pay/v1/my/payment-profiles", true, r -> profiles(r.user));
        on("POST", "pay/v1/my/payment-profiles", true, r -> {
            Map<String, Object> b = r.json();
            if (!paid()) return declined();
            if (!r.user.methods.containsKey(b.get("paymentMethodId"))) return Res.err(400, "INVALID_REQUEST", "unknown payment method");
            String id = "pp-" + Accounts.SEQ.incrementAndGet();
            b.put("id", id);
            if ("".equals(b.get("addressId"))) b.remove("addressId");
            r.user.profiles.put(id, b);
            return profile(r.user, b);
        });
        on("PUT", "pay/v1/my/payment-profiles/([^/]+)", true, r -> {
            Map<String, Object> p = r.user.profiles.get(r.g[1]), b = r.json();
            if (p == null) return Res.err(404, "NOT_FOUND", r.g[1]);
            for (String k : new String[]{"name", "addressId", "discountable"}) if (b.containsKey(k)) p.put(k, b.get(k));
            if ("".equals(p.get("addressId"))) p.remove("addressId");
            return profile(r.user, p);
        });
        on("DELETE", "pay/v1/my/payment-profiles/([^/]+)", true, r ->
                r.user.profiles.remove(r.g[1]) == null ? Res.err(404, "NOT_FOUND", r.g[1]) : null);
        on("DELETE", "pay/v1/my/payment-profiles/([^/]+)/address", true, r -> {
            Map<String, Object> p = r.user.profiles.get(r.g[1]);
            if (p == null) return Res.err(404, "NOT_FOUND", r.g[1]);
            p.remove("addressId");
            return null;
        });
        on("GET", "pay/v1/my/addresses", true, r -> new ArrayList<Object>(r.user.addresses.values()));
        on("POST", "pay/v1/my/addresses", true, r -> {
            Map<String, Object> a = r.json();
            a.put("id", "ad-" + Accounts.SEQ.incrementAndGet());
            r.user.addresses.put((String) a.get("id"), a);
            return a;
        });
        on("PUT", "pay/v1/my/addresses/([^/]+)", true, r -> {
            if (!r.user.addresses.containsKey(r.g[1])) return Res.err(404, "NOT_FOUND", r.g[1]);
            Map<String, Object> a = r.json();
            a.put("id", r.g[1]);
            r.user.addresses.put(r.g[1], a);
            return null;
        });
        on("DELETE", "pay/v1/my/addresses/([^/]+)", true, r -> {
            if (r.user.addresses.remove(r.g[1]) == null) return Res.err(404, "NOT_FOUND", r.g[1]);
            for (Map<String, Object> p : r.user.profiles.values()) if (r.g[1].equals(p.get("addressId"))) p.remove("addressId");
            return null;
        });
        on("GET", "pay/v1/my/invoices", true, r -> {
            long from = r.q("from") == null ? 0 : Instant.parse(r.q("from")).getEpochSecond();
            long to = r.q("to") == null ? Long.MAX_VALUE : Instant.parse(r.q("to")).getEpochSecond() + 1;
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> i : r.user.invoices) {
                long t = City.parseIso((String) i.get("createdAt"));
                if (t >= from && t <= to) {
                    out.add(i);
                }
            }
            return out;
        });
        on("GET", "pay/discounts/v1/my/discount-balances-summary", true, r -> {
            String credit = String.format(java.util.Locale.US, "%.2f", Double.parseDouble(BackendServer.conf("promotion.amount", "0")));
            return m("summary", m("amount", credit, "amountLeft", credit, "currency", City.str("currency")));
        });
        on("GET", "user-promotions/v1/my/promotion-info", false, r -> {
            double amount = Double.parseDouble(BackendServer.conf("promotion.amount", "0"));
            return m("promotions", amount <= 0 ? l() : l(m("id", "new-user", "type", "NEW_USER", "validUntil", City.iso(promotionEnd()),
                    "amount", amount, "currency", City.str("currency"), "termsUrl", BackendServer.base + "promotion/terms")));
        });
        on("GET", "promotion/terms", false, r -> new Res(200, "text/html; charset=utf-8", ("<html><body><p>"
                + BackendServer.conf("promotion.amount", "0") + " " + City.str("currency") + " credit for users who register until "
                + City.today(promotionEnd(), "dd.MM.yyyy") + ".</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }
}
