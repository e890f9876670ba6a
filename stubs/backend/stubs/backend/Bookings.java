// Part of the backend stand-in (stubs/backend): it serves the app's REST API on this machine, as the real servers are not reachable in tests.
package stubs.backend;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.backend.Accounts.User;
import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;
import stubs.backend.City.Place;

import static stubs.backend.BackendServer.on;
import static stubs.backend.Json.l;
import static stubs.backend.Json.m;

/** Bookings and orders per provider kind, their state over time, and the connections sync. */
final class Bookings {
    static final Map<String, Booking> BOOKINGS = new ConcurrentHashMap<>();
    static final Map<Integer, Conn> CONNS = new ConcurrentHashMap<>();
    private static final Map<String, Car> CARS = new ConcurrentHashMap<>();
    private static final Map<String, Object[]> DB_OFFERS = new ConcurrentHashMap<>();
    private static final AtomicInteger CONN_SEQ = new AtomicInteger(100);
    static final String[] TAXI = {"OFFER", "ACCEPTED", "APPROACH", "ARRIVAL", "CARRYING", "PAYING"};

    static final class Car {
        double lat, lng;
        int fuel;
        Booking by;
        long cancelledAt;
        User cancelledBy;

        boolean busy() {
            if (by == null) return false;
            String s = state(by);
            return !(s.equals("FINAL") || s.equals("CANCELLED") || s.equals("EXPIRED"));
        }
    }

    static final class Conn {
        final int id = CONN_SEQ.incrementAndGet();
        final User user;
        final Map<String, Object> trip;
        final Map<String, Booking> orders = new LinkedHashMap<>();

        Conn(User user, Map<String, Object> trip) { this.user = user; this.trip = trip; }
    }

    static final class Booking {
        final String id = "b" + Accounts.SEQ.incrementAndGet();
        final long created = City.now();
        String provider, group, profileId, routeUUID, state, from, to;
        User user;
        Conn conn;
        long stateAt = created, start, end;
        double price;
        final Map<String, Object> x = new LinkedHashMap<>();
        final List<Map<String, Object>> tickets = new ArrayList<>();
    }

    static Car car(String vin) {
        return CARS.computeIfAbsent(vin, v -> {
            Car c = new Car();
            for (Map<String, Object> d : City.list("car2go"))
                if (d.get("vin").equals(v)) {
                    c.lat = (Double) d.get("lat");
                    c.lng = (Double) d.get("lng");
                    c.fuel = City.num(d.get("fuel"));
                }
            return c;
        });
    }

    private static Map<String, Object> carData(String vin) {
        for (Map<String, Object> d : City.list("car2go")) if (d.get("vin").equals(vin)) return d;
        return null;
    }

    static long stepSeconds() { return Long.parseLong(BackendServer.conf("taxi.step.seconds", "15")); }

    /** The booking's state now: pending states settle and reservations expire with the clock. */
    static String state(Booking b) {
        long age = City.now() - b.stateAt;
        if ("car2go".equals(b.provider)) {
            if (b.state.equals("RESERVED") && age > 20 * 60) set(b, "EXPIRED");
            if (b.state.equals("ACTIVE_PENDING") && age >= 4) set(b, "ACTIVE");
            if (b.state.equals("FINAL_PENDING") && age >= 4) finishRental(b);
        } else if ("mytaxi".equals(b.provider) && b.x.get("final") == null) {
            b.state = TAXI[(int) Math.min(TAXI.length - 1, (City.now() - b.created) / stepSeconds())];
        }
        return b.state;
    }

    private static void set(Booking b, String state) {
        b.state = state;
        b.stateAt = City.now();
    }

    private static void finishRental(Booking b) {
        Car c = car((String) b.x.get("vin"));
        long started = (Long) b.x.get("activeAt");
        b.price = Math.max(1, Math.ceil((City.now() - started) / 60.0)) * City.dbl("car2goMinutePrice");
        Res failed = Billing.charge(b.user, b.profileId, b.price, "car2go " + b.x.get("plate"));
        b.x.put("rentalProblem", failed == null ? "" : "PAYMENT_FAILED");
        c.fuel = Math.max(5, c.fuel - (int) ((City.now() - started) / 600));
        b.end = City.now();
        set(b, "FINAL");
    }

    static void routes() {
        on("GET", "book/v1/prerequisites", false, r -> {
            if (r.header("Authorization") == null) return m("status", false, "errors", l("LOGIN"), "paymentProfiles", l(), "pm10", false);
            r.user = Accounts.userFor(r.header("Authorization"));
            return r.user == null ? Res.err(401, "UNAUTHORIZED", "access token missing, unknown or expired") : prerequisites(r.user, r.q("provider"));
        });
        on("GET", "book/v1/tickets/available", true, r -> available(r.q("provider"), r.q("scope"), r.q("zonesAmount")));
        on("POST", "book/v1/bookings", true, Bookings::create);
        on("GET", "book/v1/bookings/([^/]+)", true, r -> {
            Booking b = mine(r);
            return b == null ? Res.err(404, "NOT_FOUND", r.g[1]) : booking(b);
        });
        on("PUT", "book/v1/bookings/([^/]+)", true, Bookings::update);
        on("POST", "book/v1/bookings/([^/]+)/lvc", true, r -> {
            Booking b = mine(r);
            if (b == null || !"car2go".equals(b.provider)) return Res.err(404, "NOT_FOUND", r.g[1]);
            if (!Accounts.verify(r.user, r.json().get("userPin"))) return Res.err(400, "INVALID_REQUEST", "User PIN is invalid");
            String lvc = String.format("%03d", (int) (Math.random() * 1000));
            b.x.put("lvc", lvc);
            BackendServer.log("car2go " + b.x.get("plate") + " shows LVC " + lvc + " for booking " + b.id);
            return m("displayed", true);
        });
        on("GET", "_stub/car2go-lvc/([^/]+)", false, r -> {
            Booking b = BOOKINGS.get(r.g[1]);
            return b == null || b.x.get("lvc") == null ? Res.err(404, "NOT_FOUND", r.g[1])
                    : new Res(200, "text/plain", ((String) b.x.get("lvc")).getBytes(StandardCharsets.UTF_8));
        });
        on("PUT", "book/v1/bookings/([^/]+)/confirm", true, r -> taxiPayment(r, true));
        on("PUT", "book/v1/bookings/([^/]+)/reject", true, r -> taxiPayment(r, false));
        on("GET", "book/v1/orders", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Conn c : CONNS.values()) if (c.user == r.user) out.add(connection(c));
            return out;
        });
        on("POST", "app/v1/orders/mobilitypoint", true, r -> rentBike(r, (Map<?, ?>) r.json().get("mobilityPoint"), null, null));
        on("POST", "app/v1/orders/connection(?:/(-?\\d+))?", true, r -> {
            Map<String, Object> b = r.json();
            Conn c = r.g[1] == null ? null : CONNS.get(Integer.parseInt(r.g[1]));
            @SuppressWarnings("unchecked")
            Map<String, Object> trip = c != null ? c.trip : (Map<String, Object>) ((Map<String, Object>) b.getOrDefault("connection", m())).get("tripOutbound");
            Map<String, Object> route = route(trip, (String) b.get("routeUUID"));
            if (route == null) return Res.err(400, "INVALID_REQUEST", "route not found in the connection's trip");
            @SuppressWarnings("unchecked")
            Map<?, ?> start = (Map<?, ?>) ((Map<String, Object>) ((List<?>) route.get("legs")).get(0)).get("start");
            String station = start == null ? null : (String) start.get("id");
            for (Map<String, Object> s : City.list("nextbike"))
                if (s.get("id").equals(station)) return rentBike(r, m("id", station, "name", s.get("name")), trip, (String) b.get("routeUUID"));
            return Res.err(400, "INVALID_REQUEST", "the route does not start at a bike station");
        });
        on("PUT", "app/v1/orders", true, r -> {
            Map<String, Object> o = r.json();
            Booking b = BOOKINGS.get(String.valueOf(o.get("id")));
            if (b == null || b.user != r.user || !"nextbike".equals(b.provider)) return Res.err(404, "NOT_FOUND", String.valueOf(o.get("id")));
            if (!"BOOKED".equals(b.state)) return Res.err(409, "CYNENIX_INVALID_BOOKING_STATE", "the bike is not rented");
            Object where = ((Map<?, ?>) o.getOrDefault("orderDetails", m())).get("endStationId");
            Map<String, Object> at = null;
            for (Map<String, Object> s : City.list("nextbike"))
                if (where != null && (s.get("id").equals(where) || City.fold((String) s.get("name")).equals(City.fold(where.toString())))) at = s;
            if (at == null) return Res.err(400, "INVALID_REQUEST", "unknown return station " + where);
            String station = (String) at.get("id");
            b.price = Math.max(1, Math.ceil((City.now() - b.created) / 1800.0)) * City.dbl("bikePricePer30Min");
            Res failed = Billing.charge(r.user, b.profileId, b.price, "nextbike " + b.x.get("bike"));
            if (failed != null) return failed;
            Places.BIKES.put((String) b.x.get("bike"), station);
            b.x.put("endStationId", station);
            b.end = City.now();
            // a rental made at the station has its own trip: it ends here and now
            if (b.routeUUID == null) b.conn.trip.putAll(pointTrip((Place) b.x.get("at"), City.point((Double) at.get("lat"), (Double) at.get("lng")),
                    "BIKE_SHARING", "nextbike", "BICYCLING", b.start, b.end));
            set(b, "FINISHED");
            return order(b);
        });
        on("GET", "book/v1/bookings-db/offers", true, r -> dbOffers(r));
        on("POST", "book/v1/bookings-db/requests", true, r -> {
            Map<String, Object> b = r.json();
            Object[] offer = DB_OFFERS.get(String.valueOf(b.get("sessionData")));
            if (offer == null || !String.valueOf(b.get("offerId")).equals(offer[0])) return Res.err(400, "INVALID_REQUEST", "offer expired");
            return m("url", BackendServer.base + BackendServer.conf("db.order.path", "db/order/xml"), "requestId", Long.parseLong(((String) offer[0]).substring(3)),
                    "request", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><BuchungsAnfrage><Angebot>" + offer[0] + "</Angebot><Preis>"
                            + offer[1] + "</Preis><Zahlung><Typ>$$$TP$$$</Typ><Nummer>$$$CN$$$</Nummer><Ablauf>$$$EDT$$$</Ablauf><Pruefziffer>$$$VN$$$</Pruefziffer></Zahlung></BuchungsAnfrage>");
        });
        on("POST", BackendServer.conf("db.order.path", "db/order/xml"), false, Bookings::dbOrderXml);
        on("GET", "img/ticket/([^/]+)/(\\d+)\\.png", false, r -> {
            Booking b = BOOKINGS.get(r.g[1]);
            int n = Integer.parseInt(r.g[2]);
            if (b == null || n >= b.tickets.size()) return Res.err(404, "NOT_FOUND", r.path);
            Map<String, Object> t = b.tickets.get(n);
            return new Res(200, "image/png", Images.text(600, 360, new Color(0, 61, 124), String.valueOf(t.get("label")),
                    String.valueOf(t.get("subtitle")), City.iso(City.parseIso((String) t.get("validityFrom"))).substring(0, 16).replace('T', ' ')
                            + " - " + City.iso(City.parseIso((String) t.get("validityUntil"))).substring(11, 16), "Nr. " + t.get("providerTicketId")));
        });
        on("GET", "img/driver/([^/]+)\\.png", false, r -> new Res(200, "image/png",
                Images.text(160, 160, new Color(252, 197, 17), driverName(r.g[1]))));
    }

    static Booking mine(Req r) {
        Booking b = BOOKINGS.get(r.g[1]);
        return b != null && b.user == r.user ? b : null;
    }

    static Map<String, Object> prerequisites(User u, String provider) {
        List<Object> errors = new ArrayList<>();
        boolean ticket = provider != null && (provider.equals(City.str("transitProvider")) || provider.equals("vvs") || provider.equals("hvv"));
        if ((ticket || "car2go".equals(provider) || "mytaxi".equals(provider)) && u.pin == null) errors.add("PIN");
        if (ticket && Billing.profiles(u).isEmpty()) errors.add("PAYMENT_PROFILE");
        if ("car2go".equals(provider)) {
            if (!"VALIDATED".equals(u.dl())) errors.add("DRIVERS_LICENSE");
            if (u.firstname == null || u.lastname == null || u.birthDate == null || u.address == null) errors.add("PERSONAL_DATA");
        }
        if ("mytaxi".equals(provider) && u.phoneNumber == null) errors.add("PHONE_NUMBER");
        return m("status", errors.isEmpty(), "errors", errors, "dlValidationState", u.dl(), "paymentProfiles", Billing.profiles(u), "pm10", false);
    }

    /** Products of the provider at the tariff level (scope) or for a number of zones; all levels without either. */
    static List<Object> available(String provider, String scope, String zones) {
        List<Object> out = new ArrayList<>();
        if (provider == null) return out;
        for (Map<String, Object> tf : City.list("tariffs")) {
            boolean match = scope != null ? scope.equals(tf.get("level")) : zones == null || out.isEmpty() && Integer.parseInt(zones) <= City.num(tf.get("maxZones"));
            if (!match) continue;
            for (String product : new String[]{"Einzelkarte", "Ganztageskarte"}) {
                String level = (String) tf.get("level");
                out.add(ticket(provider, product, level, ((Number) tf.get(product)).doubleValue(), null, 0, 0));
            }
        }
        return out;
    }

    private static Map<String, Object> ticket(String provider, String product, String level, double price, List<Object> zones, long from, long until) {
        String productId = provider + ":" + level + ":" + product;
        Map<String, Object> t = m("id", (long) Math.abs(productId.hashCode()), "label", "vvs".equals(provider) ? level : product + " " + level, "name", product,
                "subtitle", level + ", " + City.str("city"), "productId", productId, "zones", zones == null ? null : zones.size(),
                "zonesNames", zones, "grossPrice", String.format(java.util.Locale.US, "%.2f", price), "currency", City.str("currency"),
                "isDefault", product.equals("Einzelkarte"), "isAdultTicket", true, "needConsent", "hvv".equals(provider));
        if (from > 0) {
            t.put("validityFrom", City.iso(from));
            t.put("validityUntil", City.iso(until));
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> route(Map<String, Object> trip, String uuid) {
        if (trip == null || uuid == null) return null;
        for (Object o : (List<Object>) trip.getOrDefault("routes", l()))
            if (uuid.equals(((Map<String, Object>) o).get("uuid"))) return (Map<String, Object>) o;
        return null;
    }

    private static String name(Object place) {
        if (!(place instanceof Map)) return null;
        Object n = ((Map<?, ?>) place).get("name");
        return n == null ? null : n.toString().split(",")[0];
    }

    /** The connection for a booked trip: the user's earlier one for the same trip, or a new one. */
    @SuppressWarnings("unchecked")
    private static Conn conn(User u, Map<String, Object> trip, Booking b) {
        List<Object> routes = trip == null ? null : (List<Object>) trip.get("routes");
        Object first = routes == null || routes.isEmpty() ? null : ((Map<String, Object>) routes.get(0)).get("uuid");
        Conn c = null;
        for (Conn k : CONNS.values())
            if (k.user == u && first != null && first.equals(((Map<String, Object>) ((List<Object>) k.trip.get("routes")).get(0)).get("uuid"))) c = k;
        if (c == null) {
            c = new Conn(u, trip);
            CONNS.put(c.id, c);
        }
        c.orders.put(b.routeUUID != null ? b.routeUUID : b.id, b);
        b.conn = c;
        b.user = u;
        BOOKINGS.put(b.id, b);
        return c;
    }

    /** A one-leg trip for bookings made at a mobility point. */
    static Map<String, Object> pointTrip(Place a, Place b, String group, String provider, String mode, long start, long end) {
        String type = mode.equals("BICYCLING") ? "FAHRRAD" : group.equals("TAXI") ? "TAXI" : group.equals("RAIL") ? "RBAHN" : mode.equals("DRIVING") ? "AUTO" : "BUS";
        Map<String, Object> route = Trips.route(group, provider, l(Trips.leg(mode, a, b, start, end, l(Places.vehicle(provider, provider, type, m())), null, provider,
                Trips.costs(null, end - start, City.dist(a, b)))), null, true, false);
        return m("mobilityGroupTypes", l(group), "routes", l(route), "costs", Trips.costs(null, end - start, City.dist(a, b)),
                "dataProvider", "unknown", "publicTransport", false, "speedIndex", (end - start) / 60.0);
    }

    private static Object create(Req r) {
        Map<String, Object> b = r.json();
        String provider = String.valueOf(b.get("provider"));
        if (b.containsKey("tickets")) return bookTickets(r, b);
        if ("car2go".equals(provider)) return reserveCar(r, b);
        if ("mytaxi".equals(provider)) return orderTaxi(r, b);
        if ("db".equals(provider)) return bookDb(r, b);
        return Res.err(400, "INVALID_REQUEST", "unknown provider " + provider);
    }

    private static Res created(Booking b) {
        Res res = Res.json(201, m("id", b.id));
        res.headers.put("Location", BackendServer.base + "book/v1/bookings/" + b.id);
        return res;
    }

    @SuppressWarnings("unchecked")
    private static Object bookTickets(Req r, Map<String, Object> b) {
        String provider = (String) b.get("provider");
        for (Booking old : BOOKINGS.values())
            if (old.user == r.user && b.get("uniqueId") != null && b.get("uniqueId").equals(old.x.get("uniqueId"))) return publicTransport(old);
        List<Object> wanted = (List<Object>) b.get("tickets");
        Map<String, Object> trip = (Map<String, Object>) b.get("trip");
        if (provider == null || wanted == null || wanted.isEmpty() || b.get("paymentProfileId") == null)
            return Res.err(400, "INVALID_REQUEST", "Invalid request, validation failed");
        if (!Accounts.verify(r.user, b.get("userPin"))) return Res.err(400, "INVALID_REQUEST", "userPin is not invalid");
        if ("hvv".equals(provider) && !Boolean.TRUE.equals(b.get("consent"))) return Res.err(400, "INVALID_REQUEST", "Invalid request, validation failed");
        if ("payment".equals(r.q("fail"))) return Billing.declined();
        Booking bk = new Booking();
        bk.provider = provider;
        bk.group = "PUBLIC_TRANSPORT";
        bk.profileId = (String) b.get("paymentProfileId");
        bk.routeUUID = (String) b.get("routeId");
        bk.x.put("uniqueId", b.get("uniqueId"));
        Map<String, Object> route = route(trip, bk.routeUUID);
        long from = City.now();
        if (route != null) {
            Object dep = ((Map<String, Object>) ((List<Object>) route.get("legs")).get(0)).get("departureTime");
            if (dep != null) from = Math.max(from, City.parseIso(dep.toString()) - 15 * 60);
            bk.from = name(route.get("origin"));
            bk.to = name(route.get("destination"));
        }
        bk.from = bk.from != null ? bk.from : (String) b.get("station");
        String code = Accounts.random().substring(0, 8).toUpperCase();
        for (Object o : wanted) {
            Map<String, Object> w = (Map<String, Object>) o;
            String[] pid = String.valueOf(w.get("productId")).split(":");
            if (pid.length != 3) return Res.err(400, "INVALID_REQUEST", "Invalid request, validation failed");
            double price = 0;
            for (Map<String, Object> tf : City.list("tariffs")) if (tf.get("level").equals(pid[1])) price = ((Number) tf.get(pid[2])).doubleValue();
            long until = pid[2].equals("Einzelkarte") ? from + 3 * 3600
                    : java.time.Instant.ofEpochSecond(from).atZone(City.ZONE).toLocalDate().plusDays(1).atTime(6, 0).atZone(City.ZONE).toEpochSecond();
            for (int q = 0; q < Math.max(1, ((Number) w.getOrDefault("quantity", 1.0)).intValue()); q++) {
                Map<String, Object> t = ticket(provider, pid[2], pid[1], price, (List<Object>) b.get("zones"), from, until);
                t.put("id", Accounts.SEQ.incrementAndGet());
                t.put("providerTicketId", provider.toUpperCase() + "-" + Accounts.SEQ.incrementAndGet());
                t.put("customerCode", code);
                t.put("startStation", bk.from);
                t.put("imageUrl", BackendServer.base + "img/ticket/" + bk.id + "/" + bk.tickets.size() + ".png");
                bk.tickets.add(t);
                bk.price += price;
            }
        }
        Res failed = Billing.charge(r.user, bk.profileId, bk.price, bk.tickets.get(0).get("label") + (bk.tickets.size() > 1 ? " x" + bk.tickets.size() : ""));
        if (failed != null) return failed;
        bk.start = from;
        bk.end = City.parseIso((String) bk.tickets.get(0).get("validityUntil"));
        bk.state = "BOOKED";
        conn(r.user, trip != null ? trip : pointTrip(City.STATIONS.values().iterator().next(), City.STATIONS.values().iterator().next(), "PUBLIC_TRANSPORT", provider, "TRANSIT", from, from), bk);
        if ("hvv".equals(provider)) for (Map<String, Object> t : bk.tickets) TicketBackend.issue(t, bk);
        return publicTransport(bk);
    }

    private static Map<String, Object> publicTransport(Booking b) {
        return m("id", b.id, "paymentProfileId", b.profileId, "trip", b.conn.trip, "createdAt", City.iso(b.created),
                "freeByLottery", false, "tickets", b.tickets);
    }

    private static Object reserveCar(Req r, Map<String, Object> b) {
        String vin = (String) b.get("vin");
        Map<String, Object> d = vin == null ? null : carData(vin);
        if (d == null) return Res.err(400, "CAR2GO_GENERAL_ERROR", "unknown vehicle");
        if (!"VALIDATED".equals(r.user.dl())) return Res.err(400, "CAR2GO_DRIVERS_LICENSE_INVALID", "driver's licence not validated");
        for (Booking o : BOOKINGS.values())
            if (o.user == r.user && "car2go".equals(o.provider) && car((String) o.x.get("vin")).busy() && car((String) o.x.get("vin")).by == o)
                return Res.err(400, "CAR2GO_MAX_RESERVATIONS_REACHED", "one car2go booking at a time");
        Car c = car(vin);
        if (c.busy()) return Res.err(400, "CAR2GO_GENERAL_ERROR", "vehicle already taken");
        if (c.cancelledBy == r.user && City.now() - c.cancelledAt < 600)
            return Res.err(400, "CAR2GO_RECENT_CANCELED_RESERVATION_EXISTS", "reservation of this vehicle cancelled recently");
        Booking bk = new Booking();
        bk.provider = "car2go";
        bk.group = "CAR_SHARING";
        bk.state = "RESERVED";
        bk.x.put("vin", vin);
        bk.x.put("plate", d.get("plate"));
        Place at = City.point(c.lat, c.lng);
        bk.from = at.title;
        bk.to = at.title;
        bk.start = City.now();
        c.by = bk;
        conn(r.user, pointTrip(at, at, "CAR_SHARING", "car2go", "DRIVING", bk.start, bk.start), bk);
        return created(bk);
    }

    private static Map<String, Object> booking(Booking b) {
        String state = state(b);
        Map<String, Object> out = m("id", b.id, "paymentProfileId", b.profileId, "trip", b.conn.trip, "createdAt", City.iso(b.created));
        switch (b.provider) {
            case "car2go": {
                String vin = (String) b.x.get("vin");
                Map<String, Object> d = carData(vin);
                Car c = car(vin);
                out.putAll(m("state", state, "startAddress", b.from, "rentalProblem", b.x.getOrDefault("rentalProblem", ""),
                        "vehicle", m("minutePrice", City.dbl("car2goMinutePrice"), "vin", vin, "latitude", c.lat, "longitude", c.lng,
                                "model", d.get("model"), "fuel", c.fuel, "engineType", "ELECTRIC".equals(d.get("engine")) ? "ED" : "CI",
                                "plateNumber", d.get("plate"), "hardwareVersion", d.get("hw"))));
                return out;
            }
            case "mytaxi":
                return taxi(b, state, out);
            case "db":
                out.put("ticketImage", b.x.get("image"));
                out.put("deutscheBahnBookingId", b.x.get("dbNumber"));
                return out;
            default:
                return publicTransport(b);
        }
    }

    private static Object update(Req r) {
        Booking b = mine(r);
        if (b == null) return Res.err(404, "NOT_FOUND", r.g[1]);
        Map<String, Object> q = r.json();
        String want = String.valueOf(q.get("state")), now = state(b);
        if ("mytaxi".equals(b.provider)) {
            if (!"CANCELED".equals(want)) return Res.err(400, "INVALID_REQUEST", "only CANCELED can be set");
            if (java.util.Arrays.asList("CARRYING", "PAYING", "ACCOMPLISHED", "CANCELED").contains(now))
                return Res.err(409, "CYNENIX_INVALID_BOOKING_STATE", "the ride can no longer be cancelled");
            b.x.put("final", "CANCELED");
            b.x.put("reason", q.get("reason"));
            set(b, "CANCELED");
            return null;
        }
        if (!"car2go".equals(b.provider)) return Res.err(400, "INVALID_REQUEST", "bookings of " + b.provider + " cannot be changed");
        Car c = car((String) b.x.get("vin"));
        switch (want) {
            case "CANCELLED":
                if (!now.equals("RESERVED")) return Res.err(409, "CYNENIX_INVALID_BOOKING_STATE", "only a reservation can be cancelled");
                c.cancelledAt = City.now();
                c.cancelledBy = r.user;
                b.end = City.now();
                set(b, "CANCELLED");
                return null;
            case "ACTIVE":
                if (!now.equals("RESERVED")) return Res.err(409, "CYNENIX_INVALID_BOOKING_STATE", "the vehicle is " + now);
                if (!Accounts.verify(r.user, q.get("userPin"))) return Res.err(400, "INVALID_REQUEST", "User PIN is invalid");
                if ("HW3".equals(carData((String) b.x.get("vin")).get("hw")) && (q.get("lvc") == null || !q.get("lvc").equals(b.x.get("lvc"))))
                    return Res.err(400, "INVALID_REQUEST", "LVC is invalid");
                String profile = (String) q.get("paymentProfileId");
                boolean usable = false;
                for (Object p : Billing.profiles(r.user)) usable |= ((Map<?, ?>) p).get("id").equals(profile);
                if (!usable) return Billing.declined();
                b.profileId = profile;
                b.x.put("activeAt", City.now());
                set(b, "ACTIVE_PENDING");
                return null;
            case "FINAL":
                if (!now.equals("ACTIVE")) return Res.err(409, "CYNENIX_INVALID_BOOKING_STATE", "the rental is " + now);
                if (q.get("latitude") instanceof Double && q.get("longitude") instanceof Double) {
                    c.lat = (Double) q.get("latitude");
                    c.lng = (Double) q.get("longitude");
                }
                set(b, "FINAL_PENDING");
                return null;
            default:
                return Res.err(400, "INVALID_REQUEST", "state " + want + " cannot be set");
        }
    }

    @SuppressWarnings("unchecked")
    private static Object orderTaxi(Req r, Map<String, Object> b) {
        Map<String, Object> s = (Map<String, Object>) b.get("startLocation"), d = (Map<String, Object>) b.get("destinationLocation");
        if (s == null || s.get("latitude") == null) return Res.err(400, "INVALID_REQUEST", "startLocation missing");
        boolean usable = false;
        for (Object p : Billing.profiles(r.user)) usable |= ((Map<?, ?>) p).get("id").equals(b.get("paymentProfileId"));
        if (!usable) return Billing.declined();
        Booking bk = new Booking();
        bk.provider = "mytaxi";
        bk.group = "TAXI";
        bk.state = "OFFER";
        bk.profileId = (String) b.get("paymentProfileId");
        Place a = City.point((Double) s.get("latitude"), (Double) s.get("longitude"));
        Place z = d == null || d.get("latitude") == null ? a : City.point((Double) d.get("latitude"), (Double) d.get("longitude"));
        bk.from = s.get("name") != null ? (String) s.get("name") : a.title;
        bk.to = d != null && d.get("name") != null ? (String) d.get("name") : z.title;
        Map<String, Object> taxi = Places.taxi();
        bk.price = ((Number) taxi.get("base")).doubleValue() + ((Number) taxi.get("perKm")).doubleValue() * City.dist(a, z) * 1.35 / 1000;
        bk.x.putAll(m("lat", a.lat, "lng", a.lng, "comment", b.get("comment"), "pickupTime", b.get("pickupTime")));
        bk.start = City.now();
        Map<String, Object> trip = (Map<String, Object>) b.get("trip");
        if (trip != null) for (Object o : (List<Object>) trip.get("routes"))
            if ("mytaxi".equals(((Map<String, Object>) o).get("providerId"))) bk.routeUUID = (String) ((Map<String, Object>) o).get("uuid");
        conn(r.user, trip != null ? trip : pointTrip(a, z, "TAXI", "mytaxi", "DRIVING", bk.start, bk.start + 6 * stepSeconds()), bk);
        return created(bk);
    }

    private static String driverName(String id) {
        String[] first = {"Jens", "Aylin", "Piotr", "Maren", "Karim"};
        return first[Math.floorMod(id.hashCode(), first.length)] + " " + (char) ('A' + Math.floorMod(id.hashCode() / 7, 26)) + ".";
    }

    private static Map<String, Object> taxi(Booking b, String state, Map<String, Object> out) {
        int step = java.util.Arrays.asList(TAXI).indexOf(state);
        out.putAll(m("startAddress", b.from, "destinationAddress", b.to, "startLocation", m("latitude", b.x.get("lat"), "longitude", b.x.get("lng")),
                "state", state, "pickupTime", b.x.get("pickupTime")));
        if (step >= 1 || "ACCOMPLISHED".equals(state)) {
            String[] name = driverName(b.id).split(" ");
            out.put("driver", m("firstName", name[0], "lastName", name[1], "phone", Places.taxi().get("phone"),
                    "pictureUrl", BackendServer.base + "img/driver/" + b.id + ".png", "car", m("licensePlate", "HH-TX " + (100 + Math.floorMod(b.id.hashCode(), 900)))));
            Map<String, Object> stand = City.list2(Places.taxi(), "stands").get(0);
            double f = Math.min(1, Math.max(0, (City.now() - b.created - stepSeconds()) / (2.0 * stepSeconds())));
            double lat = (Double) stand.get("lat") + ((Double) b.x.get("lat") - (Double) stand.get("lat")) * f;
            double lng = (Double) stand.get("lng") + ((Double) b.x.get("lng") - (Double) stand.get("lng")) * f;
            out.put("driverRoute", m("coordinate", m("latitude", lat, "longitude", lng)));
        }
        if (step >= 4 || "ACCOMPLISHED".equals(state)) out.put("rideStartDate", City.iso(b.created + 4 * stepSeconds()));
        if (step >= 5 || "ACCOMPLISHED".equals(state)) {
            out.put("rideEndDate", City.iso(b.created + 5 * stepSeconds()));
            out.put("price", m("grossValue", Math.round(b.price * 100) / 100.0, "currency", City.str("currency")));
        }
        if (b.x.get("tip") != null) out.put("tip", m("grossValue", b.x.get("tip"), "currency", City.str("currency")));
        return out;
    }

    private static Object taxiPayment(Req r, boolean confirm) {
        Booking b = mine(r);
        if (b == null || !"mytaxi".equals(b.provider)) return Res.err(404, "NOT_FOUND", r.g[1]);
        if (!"PAYING".equals(state(b))) return Res.err(409, "CYNENIX_INVALID_BOOKING_STATE", "no payment is demanded");
        if (confirm) {
            Object tip = ((Map<?, ?>) r.json().getOrDefault("tip", m())).get("grossValue");
            double t = tip instanceof Number ? ((Number) tip).doubleValue() : 0;
            Res failed = Billing.charge(r.user, b.profileId, b.price + t, "mytaxi " + b.from + " - " + b.to);
            if (failed != null) return failed;
            b.x.put("tip", t);
        }
        b.x.put("final", "ACCOMPLISHED");
        b.end = City.now();
        set(b, "ACCOMPLISHED");
        return null;
    }

    private static Object rentBike(Req r, Map<?, ?> point, Map<String, Object> trip, String routeUUID) {
        String station = point == null ? null : (String) point.get("id");
        List<?> details = point == null ? null : (List<?>) point.get("details");
        String bike = null;
        if (details != null && !details.isEmpty()) bike = (String) ((Map<?, ?>) ((Map<?, ?>) details.get(0)).get("vehicle")).get("id");
        for (Map.Entry<String, String> e : Places.BIKES.entrySet()) if (bike == null && e.getValue().equals(station)) bike = e.getKey();
        if (bike == null || !station.equals(Places.BIKES.get(bike))) return Res.err(400, "INVALID_REQUEST", "no bike available at " + station);
        if (Billing.profiles(r.user).isEmpty()) return Billing.declined();
        Booking bk = new Booking();
        bk.provider = "nextbike";
        bk.group = "BIKE_SHARING";
        bk.state = "BOOKED";
        bk.routeUUID = routeUUID;
        bk.profileId = (String) ((Map<?, ?>) Billing.profiles(r.user).get(0)).get("id");
        bk.x.put("bike", bike);
        bk.x.put("code", String.format("%04d", Math.floorMod((bike + bk.id).hashCode(), 10000)));
        Places.BIKES.remove(bike);
        Map<String, Object> s = null;
        for (Map<String, Object> k : City.list("nextbike")) if (k.get("id").equals(station)) s = k;
        Place at = City.point((Double) s.get("lat"), (Double) s.get("lng"));
        bk.from = (String) s.get("name");
        bk.start = City.now();
        bk.x.put("at", at);
        Map<String, Object> own = trip != null ? trip : pointTrip(at, at, "BIKE_SHARING", "nextbike", "BICYCLING", bk.start, bk.start);
        // without a trip the rental has its own, which has no arrival until the bike is returned
        if (trip == null) ((Map<?, ?>) ((List<?>) ((Map<?, ?>) ((List<?>) own.get("routes")).get(0)).get("legs")).get(0)).keySet()
                .removeAll(java.util.Arrays.asList("arrivalTime", "scheduledArrivalTime"));
        conn(r.user, own, bk);
        return order(bk);
    }

    static Map<String, Object> order(Booking b) {
        String s = state(b), orderState, progress;
        switch (s) {
            case "FINAL": case "FINISHED": case "ACCOMPLISHED": orderState = "FINISHED"; progress = "FINISHED"; break;
            case "CANCELLED": case "EXPIRED": case "CANCELED": orderState = "CANCELED"; progress = "CANCELED"; break;
            case "RESERVED": orderState = "BOOKED"; progress = "NOT_STARTED"; break;
            case "ACTIVE_PENDING": case "ACTIVE": case "FINAL_PENDING": orderState = "BOOKED"; progress = "STARTED"; break;
            case "BOOKED":
                orderState = b.end > 0 && b.end < City.now() ? "FINISHED" : "BOOKED";
                progress = orderState.equals("FINISHED") ? "FINISHED" : "CONFIRMED";
                break;
            default: orderState = "BOOKED"; progress = s;
        }
        Map<String, Object> details = m();
        if ("nextbike".equals(b.provider)) details = m("code", b.x.get("code"), "bike", b.x.get("bike"), "endStationId", b.x.get("endStationId"));
        if ("car2go".equals(b.provider)) details = m("isSmartphoneNeeded", String.valueOf("HW3".equals(carData((String) b.x.get("vin")).get("hw"))));
        double price = Math.round(b.price * 100) / 100.0;
        return m("freeByLottery", false, "destinationDisplayName", b.to, "originDisplayName", b.from,
                "endTime", b.end > 0 ? City.iso(b.end) : null, "startTime", City.iso(b.start > 0 ? b.start : b.created), "orderDetails", details,
                "orderProgressState", progress, "orderState", orderState, "provider", b.provider, "providerId", b.provider,
                "transactionId", b.id, "orderTime", City.iso(b.created), "paymentProfileId", b.profileId, "bookingId", b.id,
                "routeUUID", b.routeUUID, "connectionId", b.conn.id, "id", b.id, "grossPrice", price, "estimatedPrice", price,
                "mobilitygroupType", b.group, "currency", City.str("currency"), "tickets", b.tickets);
    }

    private static Map<String, Object> connection(Conn c) {
        Map<String, Object> orders = new LinkedHashMap<>();
        int cancelled = 0;
        for (Map.Entry<String, Booking> e : c.orders.entrySet()) {
            Map<String, Object> o = order(e.getValue());
            orders.put(e.getKey(), o);
            if ("CANCELED".equals(o.get("orderState"))) cancelled++;
        }
        int bookable = 0;
        for (Object r : (List<?>) c.trip.get("routes")) if (Boolean.TRUE.equals(((Map<?, ?>) r).get("bookable"))) bookable++;
        String state = cancelled == orders.size() ? "CANCELED" : orders.size() - cancelled >= bookable ? "COMPLETELY_BOOKED" : "PARTIALLY_BOOKED";
        return m("connectionId", c.id, "userId", c.user.id, "tripOutbound", c.trip, "connectionState", state, "orders", orders);
    }

    private static Object dbOffers(Req r) {
        City.Station a = null, z = null;
        for (City.Station s : City.STATIONS.values()) {
            if (s.title.equals(r.q("startStation"))) a = s;
            if (s.title.equals(r.q("endStation"))) z = s;
        }
        if (a == null || z == null || a == z) return m("offers", l());
        double km = City.dist(a, z) * 1.15 / 1000, flex = Math.max(City.dbl("railMinPrice"), km * City.dbl("railPricePerKm"));
        if ("1".equals(r.q("class"))) flex *= 1.6;
        String bc = String.valueOf(r.q("bahnCard"));
        double flexBc = bc.startsWith("BC50") ? 0.5 : bc.startsWith("BC25") ? 0.75 : 1, saverBc = bc.startsWith("BC") ? 0.75 : 1;
        List<Object> offers = new ArrayList<>();
        String[][] kinds = {{"Flexpreis", String.valueOf(flex * flexBc)}, {"Sparpreis", String.valueOf(flex * 0.75 * saverBc)}};
        for (String[] k : kinds) {
            String id = "db-" + Accounts.SEQ.incrementAndGet(), session = Accounts.random();
            double price = Math.round(Double.parseDouble(k[1]) * 100) / 100.0;
            DB_OFFERS.put(session, new Object[]{id, price, k[0], a.title, z.title, r.q("trains"), r.q("departureTime")});
            offers.add(m("id", id, "price", price, "type", k[0], "sessionData", session,
                    "legalText", k[0] + ": " + a.title + " - " + z.title + ", " + r.q("trains") + ". "
                            + (k[0].equals("Flexpreis") ? "Cancellation free of charge until the day before departure." : "Bound to the train booked; no refund.")));
        }
        return m("offers", offers);
    }

    /** The DB booking host stand-in: the filled order XML comes back as an XML answer. */
    private static Object dbOrderXml(Req r) {
        String x = r.body;
        String offer = between(x, "<Angebot>", "</Angebot>"), number = between(x, "<Nummer>", "</Nummer>"), exp = between(x, "<Ablauf>", "</Ablauf>");
        String error = null;
        Object[] o = null;
        for (Object[] k : DB_OFFERS.values()) if (k[0].equals(offer)) o = k;
        if (o == null) error = "33007";
        else if (number == null || !luhn(number.replaceAll("\\s", ""))) error = "13004";
        else if (exp == null || !exp.matches("\\d{6}") || exp.compareTo(City.today(City.now(), "yyyyMM")) < 0) error = "13005";
        else if (!Billing.paid()) error = "99999";
        String body = error != null
                ? "<?xml version=\"1.0\"?><ns7:BuchungsAntwort xmlns:ns7=\"urn:db\"><ns7:Error code=\"" + error + "\"/></ns7:BuchungsAntwort>"
                : "<?xml version=\"1.0\"?><BuchungsAntwort><Angebot>" + offer + "</Angebot><Auftrag>" + Accounts.random().substring(0, 6).toUpperCase()
                + "</Auftrag><Preis>" + o[1] + "</Preis></BuchungsAntwort>";
        return new Res(200, "text/xml; charset=ISO-8859-1", body.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a), j = s.indexOf(b);
        return i < 0 || j < i ? null : s.substring(i + a.length(), j);
    }

    private static boolean luhn(String n) {
        if (!n.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    @SuppressWarnings("unchecked")
    private static Object bookDb(Req r, Map<String, Object> b) {
        String xml = String.valueOf(b.get("response")), auftrag = between(xml, "<Auftrag>", "</Auftrag>"), offer = between(xml, "<Angebot>", "</Angebot>");
        Object[] o = null;
        for (Object[] k : DB_OFFERS.values()) if (k[0].equals(offer)) o = k;
        if (auftrag == null || o == null) return Res.err(400, "INVALID_REQUEST", "no confirmed DB order in the response");
        Booking bk = new Booking();
        bk.provider = "db";
        bk.group = "RAIL";
        bk.state = "BOOKED";
        bk.price = (Double) o[1];
        bk.from = (String) o[3];
        bk.to = (String) o[4];
        bk.x.put("dbNumber", auftrag);
        Map<String, Object> trip = (Map<String, Object>) b.get("trip");
        if (trip != null) for (Object rt : (List<Object>) trip.get("routes"))
            if ("db".equals(((Map<String, Object>) rt).get("providerId"))) bk.routeUUID = (String) ((Map<String, Object>) rt).get("uuid");
        Map<String, Object> route = route(trip, bk.routeUUID);
        bk.start = route == null ? City.now() : City.parseIso((String) ((Map<String, Object>) ((List<Object>) route.get("legs")).get(0)).get("departureTime"));
        bk.end = bk.start + 6 * 3600;
        bk.x.put("image", Base64.getEncoder().encodeToString(Images.text(600, 360, Color.WHITE, "DB Online-Ticket " + o[2],
                o[3] + " - " + o[4] + "  " + o[5], City.iso(bk.start).substring(0, 16).replace('T', ' '),
                String.format(java.util.Locale.US, "%.2f %s", bk.price, City.str("currency")), "Auftrag " + auftrag)));
        conn(r.user, trip != null ? trip : pointTrip(City.STATIONS.values().iterator().next(), City.STATIONS.values().iterator().next(), "RAIL", "db", "TRANSIT", bk.start, bk.end), bk);
        return created(bk);
    }
}
