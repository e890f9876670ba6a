// Part of the backend stand-in (stubs/backend): it serves the app's REST API on this machine, as the real servers are not reachable in tests.
package stubs.backend;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;

import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;
import stubs.backend.City.Line;
import stubs.backend.City.Place;
import stubs.backend.City.Station;

import static stubs.backend.BackendServer.on;
import static stubs.backend.Json.l;
import static stubs.backend.Json.m;

/** Trip search: trips computed from origin, destination and time, streamed as server-sent events. */
final class Trips {

    static void routes() {
        on("GET", "app/v1/trips/search", false, Trips::search);
    }

    private static Place end(Req r, String id, String lat, String lng) {
        Place p = City.resolve(r.q(id));
        if (p != null) return p;
        try {
            return City.point(Double.parseDouble(r.q(lat)), Double.parseDouble(r.q(lng)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object search(Req r) {
        Place from = end(r, "originPlaceId", "originLat", "originLong"), to = end(r, "destPlaceId", "destLat", "destLong");
        long t = r.q("tripTime") == null ? City.now() : City.parseIso(r.q("tripTime"));
        boolean departure = !"false".equals(r.q("departure"));
        Res res = new Res(200, "text/event-stream; charset=utf-8", null);
        res.stream = out -> {
            if (from != null && to != null && City.dist(from, to) > 50 && City.inArea(from.lat, from.lng) && City.inArea(to.lat, to.lng)) {
                for (int kind = 0; kind < 7; kind++) {
                    List<Map<String, Object>> found;
                    synchronized (BackendServer.class) { found = trips(kind, from, to, t, departure); }
                    for (Map<String, Object> trip : found) event(out, "trips", l(trip));
                }
            }
            out.write("event: close\n\n".getBytes(StandardCharsets.UTF_8));
        };
        return res;
    }

    private static void event(OutputStream out, String name, Object data) throws java.io.IOException {
        out.write(("event: " + name + "\ndata: " + Json.write(data) + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** kind: 0 walk, 1 public transport, 2 rail, 3 taxi, 4 car sharing, 5 bike sharing, 6 car pool. */
    static List<Map<String, Object>> trips(int kind, Place from, Place to, long t, boolean departure) {
        List<Map<String, Object>> out = new ArrayList<>();
        long at = t;
        for (int n = 0; n < (kind == 1 ? 3 : 1); n++) {
            Map<String, Object> trip = timed(kind, from, to, at, t, departure);
            if (trip == null) break;
            at = departure ? (Long) trip.get("_board") + 1 - (Long) trip.get("_pre") : (Long) trip.get("_alight") - 1 + (Long) trip.get("_post");
            trip.keySet().removeIf(k -> k.startsWith("_"));
            out.add(trip);
        }
        return out;
    }

    /** For arrival searches the trip is planned backwards from the latest possible start. */
    private static Map<String, Object> timed(int kind, Place from, Place to, long at, long asked, boolean departure) {
        Map<String, Object> trip = build(kind, from, to, at, asked);
        if (departure || trip == null) return trip;
        long start = at - ((Long) trip.get("_end") - at);
        for (int k = 0; k < 12; k++, start -= 300) {
            trip = build(kind, from, to, start, asked);
            if (trip != null && (Long) trip.get("_end") <= at) return trip;
        }
        return null;
    }

    static long walkSeconds(double metres) { return Math.round(metres * City.dbl("detour") / (City.dbl("walkKmh") / 3.6)); }

    private static Map<String, Object> build(int kind, Place from, Place to, long t, long asked) {
        double direct = City.dist(from, to);
        List<Map<String, Object>> routes = new ArrayList<>();
        long[] clock = {t};
        switch (kind) {
            case 0:
                if (direct > 4000) return null;
                routes.add(walkRoute(from, to, clock));
                break;
            case 1: {
                Station a = City.nearestStation(from.lat, from.lng, false), b = City.nearestStation(to.lat, to.lng, false);
                if (a == b || City.dist(from, a) > 2000 || City.dist(to, b) > 2000) return null;
                List<Object[]> rides = plan(a, b);
                if (rides == null) return null;
                approach(routes, from, a, clock, transitRoute(rides, walked(from, a, clock)));
                if (City.dist(b, to) > 30) routes.add(walkRoute(b, to, clock));
                break;
            }
            case 2: {
                Station a = City.nearestStation(from.lat, from.lng, true), b = City.nearestStation(to.lat, to.lng, true);
                Line re = null;
                for (Line ln : City.LINES) if (ln.rail && ln.stops.contains(a) && ln.stops.contains(b)) re = ln;
                if (a == b || re == null || direct < 3000 || City.dist(from, a) > 1500 || City.dist(to, b) > 1500) return null;
                approach(routes, from, a, clock, railRoute(re, a, b, walked(from, a, clock)));
                if (City.dist(b, to) > 30) routes.add(walkRoute(b, to, clock));
                break;
            }
            case 3: {
                if (direct < 1000) return null;
                Map<String, Object> taxi = Places.taxi();
                long start = clock[0] + ((Number) taxi.get("approachMin")).longValue() * 60;
                long end = start + Math.round(direct * 1.35 / (((Number) taxi.get("kmh")).doubleValue() / 3.6));
                double price = ((Number) taxi.get("base")).doubleValue() + ((Number) taxi.get("perKm")).doubleValue() * direct * 1.35 / 1000;
                Map<String, Object> leg = leg("DRIVING", from, to, start, end, l(Places.vehicle("taxi", "Taxi", "TAXI", m())),
                        null, "Taxi", costs(Places.price(price, "APPROXIMATE"), end - start, direct * 1.35));
                routes.add(route("TAXI", (String) taxi.get("provider"), l(leg), Places.price(price, "APPROXIMATE"), true, false));
                clock[0] = end;
                break;
            }
            case 4: {
                Map<String, Object> car = null;
                Bookings.Car best = null;
                for (Map<String, Object> c : City.list("car2go")) {
                    Bookings.Car bc = Bookings.car((String) c.get("vin"));
                    if (!bc.busy() && City.dist(from.lat, from.lng, bc.lat, bc.lng) < 1000 && direct > 1500
                            && (best == null || City.dist(from.lat, from.lng, bc.lat, bc.lng) < City.dist(from.lat, from.lng, best.lat, best.lng))) {
                        best = bc;
                        car = c;
                    }
                }
                if (car == null) return null;
                Place at = City.point(best.lat, best.lng);
                routes.add(walkRoute(from, at, clock));
                double km = City.dist(at, to) * 1.35;
                long end = clock[0] + 120 + Math.round(km / (City.dbl("car2goDriveKmh") / 3.6));
                Map<String, Object> price = Places.price((end - clock[0]) / 60.0 * City.dbl("car2goMinutePrice"), "APPROXIMATE");
                Map<String, Object> leg = leg("DRIVING", at, to, clock[0], end, l(Places.car2goVehicle(car)), null,
                        (String) car.get("plate"), costs(price, end - clock[0], km));
                routes.add(route("CAR_SHARING", "car2go", l(leg), price, true, true));
                clock[0] = end;
                break;
            }
            case 6: {
                Map<String, Object> c = null;
                for (Map<String, Object> o : City.list("carpool"))
                    if (City.dist(from, Places.carpoolPlace(o, "from")) < 1500 && City.dist(to, Places.carpoolPlace(o, "to")) < 1500) c = o;
                if (c == null || direct < 3000) return null;
                Place a = Places.carpoolPlace(c, "from"), b = Places.carpoolPlace(c, "to");
                approach(routes, from, a, clock, carpoolRoute(c, a, b, walked(from, a, clock)));
                if (City.dist(b, to) > 30) routes.add(walkRoute(b, to, clock));
                break;
            }
            default: {
                Map<String, Object> sa = null, sb = null;
                for (Map<String, Object> s : City.list("nextbike")) {
                    double da = City.dist(from.lat, from.lng, (Double) s.get("lat"), (Double) s.get("lng"));
                    if (Places.BIKES.containsValue(s.get("id")) && da < 1000
                            && (sa == null || da < City.dist(from.lat, from.lng, (Double) sa.get("lat"), (Double) sa.get("lng")))) sa = s;
                    double db = City.dist(to.lat, to.lng, (Double) s.get("lat"), (Double) s.get("lng"));
                    if (db < 1000 && (sb == null || db < City.dist(to.lat, to.lng, (Double) sb.get("lat"), (Double) sb.get("lng")))) sb = s;
                }
                if (sa == null || sb == null || sa == sb) return null;
                Place pa = bikeStation(sa), pb = bikeStation(sb);
                routes.add(walkRoute(from, pa, clock));
                double km = City.dist(pa, pb) * 1.3;
                long end = clock[0] + 60 + Math.round(km / (City.dbl("bikeKmh") / 3.6));
                Map<String, Object> price = Places.price(Math.ceil((end - clock[0]) / 1800.0) * City.dbl("bikePricePer30Min"), "FIXED");
                Map<String, Object> leg = leg("BICYCLING", pa, pb, clock[0], end, l(Places.vehicle("nextbike", "nextbike", "FAHRRAD", m())),
                        null, "nextbike", costs(price, end - clock[0], km));
                routes.add(route("BIKE_SHARING", "nextbike", l(leg), price, true, false));
                clock[0] = end;
                routes.add(walkRoute(pb, to, clock));
            }
        }
        return trip(routes, t, asked);
    }

    /** The clock after walking to the station. */
    private static long[] walked(Place from, Place a, long[] clock) {
        if (City.dist(from, a) > 30) clock[0] += Math.max(60, walkSeconds(City.dist(from, a)));
        return clock;
    }

    /** The walk to the station ends when the ride begins; the trip starts with it. */
    private static void approach(List<Map<String, Object>> routes, Place from, Place a, long[] clock, Map<String, Object> ride) {
        if (City.dist(from, a) > 30) {
            long walk = Math.max(60, walkSeconds(City.dist(from, a)));
            routes.add(walkRoute(from, a, new long[]{(Long) ride.get("_board") - walk}));
            ride.put("_reach", (Long) ride.get("_board"));
        }
        routes.add(ride);
    }

    private static Place bikeStation(Map<String, Object> s) {
        Place p = City.point((Double) s.get("lat"), (Double) s.get("lng"));
        p.id = (String) s.get("id");
        p.type = "station";
        p.title = (String) s.get("name");
        p.name = p.title + ", " + City.str("city");
        return p;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> trip(List<Map<String, Object>> routes, long t, long asked) {
        Set<Object> groups = new LinkedHashSet<>();
        List<Map<String, Object>> legs = new ArrayList<>();
        double price = 0;
        boolean priced = false, fixed = true, pt = false;
        long distance = 0;
        for (Map<String, Object> r : routes) {
            groups.add(r.get("mobilityGroupType"));
            pt |= "PUBLIC_TRANSPORT".equals(r.get("mobilityGroupType"));
            legs.addAll((List<Map<String, Object>>) r.get("legs"));
            for (Object c : (List<Object>) ((Map<String, Object>) r.get("costs")).get("allCosts")) {
                Map<String, Object> cost = (Map<String, Object>) c;
                if ("DISTANCE".equals(cost.get("costType"))) distance += (Long) cost.get("valueAsLong");
                Map<String, Object> p = (Map<String, Object>) cost.get("price");
                if (p == null) continue;
                price += (Double) p.get("grossValue");
                priced = true;
                fixed &= "FIXED".equals(p.get("priceType"));
            }
        }
        long start = City.parseIso((String) legs.get(0).get("departureTime"));
        long end = City.parseIso((String) legs.get(legs.size() - 1).get("arrivalTime"));
        Map<String, Object> trip = m("mobilityGroupTypes", new ArrayList<>(groups), "routes", routes,
                "costs", costs(priced ? Places.price(price, fixed ? "FIXED" : "APPROXIMATE") : null, end - start, distance),
                "dataProvider", "unknown", "publicTransport", pt,
                "speedIndex", (Math.max(end, asked) - Math.min(start, asked)) / 60.0);
        long board = start, alight = end, reach = start;
        for (Map<String, Object> r : routes) {
            Object db = r.remove("_db");
            if (db != null) trip.put("dbParams", db);
            if (r.containsKey("_board")) {
                board = (Long) r.remove("_board");
                alight = (Long) r.remove("_alight");
                reach = (Long) r.remove("_reach");
            }
        }
        trip.put("_board", board);
        trip.put("_alight", alight);
        trip.put("_pre", Math.max(0, reach - start));
        trip.put("_post", end - alight);
        trip.put("_end", end);
        return trip;
    }

    static Map<String, Object> costs(Map<String, Object> price, long seconds, double metres) {
        List<Object> all = l(m("costType", "DURATION", "valueAsLong", seconds, "valueAsDouble", (double) seconds),
                m("costType", "DISTANCE", "valueAsLong", Math.round(metres), "valueAsDouble", (double) Math.round(metres)));
        if (price != null) all.add(0, m("costType", "PRICE", "valueAsLong", Math.round((Double) price.get("grossValue") * 100),
                "valueAsDouble", price.get("grossValue"), "price", price));
        return m("allCosts", all);
    }

    static Map<String, Object> leg(String mode, Place a, Place b, long dep, long arr, List<Object> vehicles, Map<String, Object> line,
                                   String label, Map<String, Object> costs) {
        return m("alarms", l(), "hints", l(), "costs", costs, "steps", l(), "agencies", l(), "line", line, "vehicles", vehicles,
                "path", l(m("lat", a.lat, "lng", a.lng), m("lat", b.lat, "lng", b.lng)), "start", a.trip(), "end", b.trip(),
                "travelMode", mode, "label", label, "scheduledDepartureTime", City.iso(dep), "departureTime", City.iso(dep),
                "scheduledArrivalTime", City.iso(arr), "arrivalTime", City.iso(arr));
    }

    static Map<String, Object> route(String group, String provider, List<Object> legs, Map<String, Object> price,
                                     boolean bookable, boolean reservable) {
        @SuppressWarnings("unchecked")
        Map<String, Object> first = (Map<String, Object>) legs.get(0), last = (Map<String, Object>) legs.get(legs.size() - 1);
        long secs = City.parseIso((String) last.get("arrivalTime")) - City.parseIso((String) first.get("departureTime"));
        double metres = 0;
        for (Object o : legs) {
            @SuppressWarnings("unchecked")
            List<Object> all = (List<Object>) ((Map<String, Object>) ((Map<String, Object>) o).get("costs")).get("allCosts");
            for (Object c : all) if ("DISTANCE".equals(((Map<?, ?>) c).get("costType"))) metres += (Long) ((Map<?, ?>) c).get("valueAsLong");
        }
        return m("origin", first.get("start"), "destination", last.get("end"), "costs", costs(price, secs, metres), "legs", legs,
                "providerId", provider, "mobilityGroupType", group, "uuid", UUID.randomUUID().toString(),
                "bookable", bookable, "reservationPossible", reservable);
    }

    private static Map<String, Object> walkRoute(Place a, Place b, long[] clock) {
        double metres = City.dist(a, b) * City.dbl("detour");
        long end = clock[0] + Math.max(60, walkSeconds(City.dist(a, b)));
        Map<String, Object> leg = leg("WALKING", a, b, clock[0], end, l(Places.vehicle("walk", "", "FUSSWEG", m())), null, "",
                costs(null, end - clock[0], metres));
        clock[0] = end;
        return route("WALKING", null, l(leg), null, false, false);
    }

    /** Fewest-seconds ride plan between two stations over the non-rail lines: {line, dir, from index, to index}. */
    static List<Object[]> plan(Station a, Station b) {
        Map<Station, Long> best = new HashMap<>();
        Map<Station, Object[]> via = new HashMap<>();
        PriorityQueue<Object[]> q = new PriorityQueue<>((x, y) -> Long.compare((Long) x[1], (Long) y[1]));
        best.put(a, 0L);
        q.add(new Object[]{a, 0L});
        while (!q.isEmpty()) {
            Object[] cur = q.poll();
            Station s = (Station) cur[0];
            if ((Long) cur[1] > best.get(s)) continue;
            for (Line ln : s.lines) {
                if (ln.rail) continue;
                int i = ln.stops.indexOf(s);
                for (int j = 0; j < ln.stops.size(); j++) {
                    if (j == i) continue;
                    int dir = j > i ? 0 : 1;
                    long cost = (Long) cur[1] + Math.abs(ln.cum[j] - ln.cum[i]) + ln.headway * 30L + 240;
                    Station n = ln.stops.get(j);
                    if (cost < best.getOrDefault(n, Long.MAX_VALUE)) {
                        best.put(n, cost);
                        via.put(n, new Object[]{ln, dir, i, j, s});
                        q.add(new Object[]{n, cost});
                    }
                }
            }
        }
        if (!via.containsKey(b)) return null;
        List<Object[]> rides = new ArrayList<>();
        for (Station s = b; s != a; s = (Station) via.get(s)[4]) rides.add(0, via.get(s));
        return rides;
    }

    private static Map<String, Object> transitRoute(List<Object[]> rides, long[] clock) {
        List<Object> legs = new ArrayList<>(), vehicles = new ArrayList<>();
        Set<String> zones = new LinkedHashSet<>();
        long board = 0, reach = clock[0];
        int stops = 0;
        double metres = 0;
        for (Object[] ride : rides) {
            Line ln = (Line) ride[0];
            int dir = (Integer) ride[1], i = (Integer) ride[2], j = (Integer) ride[3];
            if (!legs.isEmpty()) clock[0] += 120;
            long dep = ln.next(i, dir, clock[0]);
            if (legs.isEmpty()) board = dep;
            clock[0] = dep + Math.abs(ln.cum[j] - ln.cum[i]);
            Map<String, Object> leg = rideLeg(ln, dir, i, j, dep, clock[0], zones);
            legs.add(leg);
            stops += Math.abs(j - i);
            metres += rideMetres(ln, i, j);
            if (!vehicles.contains(ln.type)) vehicles.add(ln.type);
        }
        List<Object> zoneList = new ArrayList<>(zones);
        Map<String, Object> tariff = null;
        for (Map<String, Object> tf : City.list("tariffs"))
            if (tariff == null && zoneList.size() <= City.num(tf.get("maxZones"))) tariff = tf;
        String level = (String) tariff.get("level");
        Map<String, Object> r = route("PUBLIC_TRANSPORT", ((Line) rides.get(0)[0]).providers.get(0), legs,
                Places.price(((Number) tariff.get("Einzelkarte")).doubleValue(), "FIXED"), true, false);
        r.put("ticketOffers", l(m("name", "Einzelkarte", "tariffLevel", level, "tariffZones", zoneList),
                m("name", City.str("dayTicketOffer"), "tariffLevel", level, "tariffZones", zoneList)));
        r.put("bookingHints", m("scope", level, "stations", stops, "vehicles", vehicles, "distance", Math.round(metres)));
        return ridden(r, board, clock[0], reach);
    }

    private static Map<String, Object> railRoute(Line ln, Station a, Station b, long[] clock) {
        int i = ln.stops.indexOf(a), j = ln.stops.indexOf(b), dir = j > i ? 0 : 1;
        long reach = clock[0], dep = ln.next(i, dir, clock[0]);
        clock[0] = dep + Math.abs(ln.cum[j] - ln.cum[i]);
        double metres = rideMetres(ln, i, j);
        Map<String, Object> price = Places.price(Math.max(City.dbl("railMinPrice"), metres / 1000 * City.dbl("railPricePerKm")), "FIXED");
        Map<String, Object> r = route("RAIL", "db", l(rideLeg(ln, dir, i, j, dep, clock[0], new LinkedHashSet<>())), price, true, false);
        r.put("_db", m("trains", ln.name, "class", 2, "trainClass", 2, "startStation", a.title, "endStation", b.title, "departureTime", City.iso(dep)));
        return ridden(r, dep, clock[0], reach);
    }

    /** The offer's next ride after the clock, with its driver's contacts on the leg. */
    private static Map<String, Object> carpoolRoute(Map<String, Object> c, Place a, Place b, long[] clock) {
        long reach = clock[0], dep = Places.carpoolDeparture(c, clock[0] - 1), arr = dep + City.num(c.get("minutes")) * 60L;
        Map<String, Object> price = Places.carpoolPrice(c);
        Map<String, Object> leg = leg("DRIVING", a, b, dep, arr, l(Places.carpoolVehicle(c)), null, (String) c.get("driver"),
                costs(price, arr - dep, City.dist(a, b) * 1.35));
        leg.put("driverInfo", Places.carpoolDriver(c));
        Map<String, Object> r = route("RIDE_SHARING", "carpooling", l(leg), price, false, false);
        clock[0] = arr;
        return ridden(r, dep, arr, reach);
    }

    /** Marks when the ride boards and alights and when its station was reached, for trip() to read. */
    private static Map<String, Object> ridden(Map<String, Object> r, long board, long alight, long reach) {
        r.put("_board", board);
        r.put("_alight", alight);
        r.put("_reach", reach);
        return r;
    }

    static double rideMetres(Line ln, int i, int j) {
        double m = 0;
        for (int k = Math.min(i, j); k < Math.max(i, j); k++) m += City.dist(ln.stops.get(k), ln.stops.get(k + 1));
        return m * 1.15;
    }

    private static Map<String, Object> rideLeg(Line ln, int dir, int i, int j, long dep, long arr, Set<String> zones) {
        List<Object> steps = new ArrayList<>(), path = new ArrayList<>();
        int step = j > i ? 1 : -1;
        for (int k = i; k != j + step; k += step) {
            Station s = ln.stops.get(k);
            zones.add(s.zone);
            String at = City.iso(dep + Math.abs(ln.cum[k] - ln.cum[i]));
            steps.add(m("start", s.trip(), "scheduledDepartureTime", at, "actualDepartureTime", at));
            path.add(m("lat", s.lat, "lng", s.lng));
        }
        Map<String, Object> leg = leg("TRANSIT", ln.stops.get(i), ln.stops.get(j), dep, arr,
                l(Places.vehicle(ln.name, ln.name, ln.type, m())), m("name", ln.name, "terminus", ln.terminus(dir)), ln.name,
                costs(null, arr - dep, rideMetres(ln, i, j)));
        leg.put("steps", steps);
        leg.put("path", path);
        leg.put("agencies", l(m("telephoneNumbers", l(City.str("agencyPhone")))));
        return leg;
    }
}
