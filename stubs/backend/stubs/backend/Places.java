// Part of the backend stand-in (stubs/backend): it serves the app's REST API on this machine, as the real servers are not reachable in tests.
package stubs.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;
import stubs.backend.City.Line;
import stubs.backend.City.Place;
import stubs.backend.City.Station;

import static stubs.backend.BackendServer.on;
import static stubs.backend.Json.l;
import static stubs.backend.Json.m;

/** Places, geocoding, favourites, mobility points, timetables and the app's small services. */
final class Places {
    /** Where each bike stands now (bike id to nextbike station id); rented bikes are absent. */
    static final Map<String, String> BIKES = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> PUSH = new HashMap<>();

    static void routes() {
        for (Map<String, Object> s : City.list("nextbike"))
            for (Object b : (List<?>) s.get("bikes")) BIKES.put((String) b, (String) s.get("id"));

        on("GET", "v1/places", false, r -> search(r.q("q"), r.q("location"), 10));
        on("GET", "v1/places/geocode", false, r -> geocode(r.q("location")));
        on("GET", "app/v1/mobilitypoints", false, r -> mobilityPoints(
                Double.parseDouble(r.q("southWestLat")), Double.parseDouble(r.q("southWestLng")),
                Double.parseDouble(r.q("northEastLat")), Double.parseDouble(r.q("northEastLng"))));
        on("GET", "app/v1/providermetadata/providers/([^/]+)", false, r -> providers(r.g[1]));
        on("GET", "app/v1/timetables/([^/]+)/([^/]+)", false, r -> timetable(r.g[1], r.g[2], City.now()));
        on("GET", "app/v11/taxiruf", false, r -> l(m("telephoneNumbers", l(taxi().get("phone")))));
        on("GET", "app/v1/compatibility", false, r -> compatible(r.q("version"))
                ? m("compatible", true) : Res.err(410, "UPDATE_REQUIRED", "minimum version " + BackendServer.conf("min.version", "0")));
        on("POST", "push/v1/device/register", false, r -> {
            Map<String, Object> p = r.json();
            PUSH.put(String.valueOf(p.get("deviceId")), p);
            return m("registered", true);
        });
        on("GET", "_stub/push/([^/]+)", false, r -> PUSH.get(r.g[1]));
        on("GET", "app/v1/favorites/places", true, r -> new ArrayList<Object>(r.user.favorites.values()));
        on("POST", "app/v1/favorites/places", true, r -> {
            String id = "fav-" + Accounts.SEQ.incrementAndGet();
            r.user.favorites.put(id, favorite(r, id));
            return m("id", id);
        });
        on("PUT", "app/v1/favorites/places/([^/]+)", true, r -> {
            if (!r.user.favorites.containsKey(r.g[1])) return Res.err(404, "NOT_FOUND", r.g[1]);
            r.user.favorites.put(r.g[1], favorite(r, r.g[1]));
            return m("id", r.g[1]);
        });
        on("DELETE", "app/v1/favorites/places/([^/]+)", true, r ->
                r.user.favorites.remove(r.g[1]) == null ? Res.err(404, "NOT_FOUND", r.g[1]) : null);
        on("GET", "staticmap", false, r -> {
            String[] mk = String.valueOf(r.q("markers")).split("\\|");
            String[] ll = mk[mk.length - 1].split(",");
            return new Res(200, "image/png", Images.map(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]),
                    400, 240, mk[0].toLowerCase().contains("night")));
        });
    }

    private static Map<String, Object> favorite(Req r, String id) {
        Map<String, Object> f = r.json();
        f.put("placeId", id);
        return f;
    }

    static boolean compatible(String version) {
        String[] v = String.valueOf(version).split("\\."), min = BackendServer.conf("min.version", "0").split("\\.");
        for (int i = 0; i < Math.max(v.length, min.length); i++) {
            int a = i < v.length ? digits(v[i]) : 0, b = i < min.length ? digits(min[i]) : 0;
            if (a != b) return a > b;
        }
        return true;
    }

    private static int digits(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    /** Places whose name or street contains every word of q, nearest to location ("lng,lat") first. */
    static List<Object> search(String q, String location, int max) {
        List<Object> out = new ArrayList<>();
        if (q == null) return out;
        String[] words = City.fold(q).split("[\\s,]+");
        List<Place> hits = new ArrayList<>();
        for (Place p : City.PLACES.values()) {
            String hay = City.fold(p.name + " " + (p.street == null ? "" : p.street) + " " + p.type);
            boolean all = true;
            for (String w : words) all &= hay.contains(w);
            if (all) hits.add(p);
        }
        if (location != null) {
            String[] ll = location.split(",");
            double lng = Double.parseDouble(ll[0]), lat = Double.parseDouble(ll[1]);
            hits.sort(Comparator.comparingDouble(p -> City.dist(lat, lng, p.lat, p.lng)));
        } else {
            hits.sort(Comparator.comparing(p -> !City.fold(p.name).startsWith(words[0])));
        }
        for (Place p : hits.subList(0, Math.min(max, hits.size()))) out.add(p.search());
        return out;
    }

    /** The point itself (named by the nearest street), then known places within 500 m. */
    static List<Object> geocode(String location) {
        String[] ll = location.split(",");
        double lng = Double.parseDouble(ll[0]), lat = Double.parseDouble(ll[1]);
        if (!City.inArea(lat, lng)) return l();
        List<Object> out = l(City.point(lat, lng).search());
        List<Place> near = new ArrayList<>();
        for (Place p : City.PLACES.values()) if (City.dist(lat, lng, p.lat, p.lng) < 500) near.add(p);
        near.sort(Comparator.comparingDouble(p -> City.dist(lat, lng, p.lat, p.lng)));
        for (Place p : near.subList(0, Math.min(5, near.size()))) out.add(p.search());
        return out;
    }

    static Map<String, Object> taxi() { return City.map("taxi"); }

    /** The providers of the data file that offer the service type (the map's filter asks for MOBILITY_POINT_PROVIDER). */
    static List<Object> providers(String serviceType) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : City.list("providers"))
            if (((List<?>) p.get("serviceTypes")).contains(serviceType))
                out.add(m("providerId", p.get("providerId"), "name", p.get("name"), "mobilityGroupType", p.get("mobilityGroupType")));
        return out;
    }

    static Map<String, Object> vehicle(String id, String label, String type, Map<String, Object> props) {
        return m("id", id, "label", label, "vehicleType", type, "vehicleInfoPropertiesMap", props);
    }

    static Map<String, Object> point(Place place, String id, String detailType, String name, String group, String provider,
                                     String locationId, List<Object> details, Map<String, Object> props,
                                     Map<String, Object> booking, boolean bookable, boolean reservable, String phone) {
        Map<String, Object> p = m("place", place.trip(), "id", id, "detailType", detailType,
                "operatingModel", detailType.equals("VEHICLE") ? "FLOATING" : "STATION_ROUNDTRIP", "name", name,
                "mobilityGroupType", group, "providerId", provider, "providerLocationId", locationId, "details", details,
                "properties", props, "bookingAttributes", booking, "bookable", bookable, "reservationPossible", reservable);
        p.put("agencies", phone == null ? l() : l(m("telephoneNumbers", l(phone))));
        return p;
    }

    static List<Object> mobilityPoints(double s, double w, double n, double e) {
        List<Object> out = new ArrayList<>();
        String pt = City.str("transitProvider");
        for (Station st : City.STATIONS.values()) {
            if (st.lat < s || st.lat > n || st.lng < w || st.lng > e) continue;
            List<Object> details = new ArrayList<>();
            for (Line ln : st.lines)
                if (!ln.rail) details.add(m("vehicle", vehicle(ln.name, ln.name, ln.type, m())));
            out.add(point(st, st.id, "STATION", st.title, "PUBLIC_TRANSPORT", st.provider, st.key, details, m(), m(), st.provider.equals("vvs"), false,
                    City.str("agencyPhone")));
            if (st.db) {
                List<Object> rail = new ArrayList<>();
                for (Line ln : st.lines) if (ln.providers.contains("db")) rail.add(m("vehicle", vehicle(ln.name, ln.name, ln.type, m())));
                out.add(point(st, "db-" + st.key, "STATION", st.title, "RAIL", "db", st.key, rail, m(), m(), false, false, null));
            }
        }
        for (Map<String, Object> c : City.list("car2go")) {
            Place p = City.point((Double) c.get("lat"), (Double) c.get("lng"));
            String vin = (String) c.get("vin");
            Bookings.Car car = Bookings.car(vin);
            if (car.busy() || c.get("station") != null || p.lat < s || p.lat > n || p.lng < w || p.lng > e) continue;
            p.lat = car.lat;
            p.lng = car.lng;
            out.add(point(p, vin, "VEHICLE", (String) c.get("plate"), "CAR_SHARING", "car2go", vin,
                    l(m("vehicle", car2goVehicle(c), "price", price(City.dbl("car2goMinutePrice"), "FIXED"))), m(),
                    m("isSmartphoneNeeded", String.valueOf("HW3".equals(c.get("hw")))), true, true, null));
        }
        for (Map<String, Object> st : City.list("car2goStations")) {
            Place p = City.point((Double) st.get("lat"), (Double) st.get("lng"));
            if (p.lat < s || p.lat > n || p.lng < w || p.lng > e) continue;
            p.name = st.get("name") + ", " + City.str("city");
            List<Object> details = new ArrayList<>();
            for (Map<String, Object> c : City.list("car2go"))
                if (st.get("id").equals(c.get("station")) && !Bookings.car((String) c.get("vin")).busy())
                    details.add(m("vehicle", car2goVehicle(c), "price", price(City.dbl("car2goMinutePrice"), "FIXED")));
            out.add(point(p, (String) st.get("id"), "STATION", (String) st.get("name"), "CAR_SHARING", "car2go", (String) st.get("id"), details,
                    m("stationType", st.get("type"), "totalCapacity", String.valueOf(City.num(st.get("capacity"))), "usedCapacity", String.valueOf(details.size())),
                    m(), true, true, null));
        }
        for (Map<String, Object> b : City.list("nextbike")) {
            Place p = City.point((Double) b.get("lat"), (Double) b.get("lng"));
            if (p.lat < s || p.lat > n || p.lng < w || p.lng > e) continue;
            p.name = b.get("name") + ", " + City.str("city");
            List<Object> details = new ArrayList<>();
            for (Map.Entry<String, String> bike : BIKES.entrySet())
                if (bike.getValue().equals(b.get("id"))) details.add(m("vehicle", vehicle(bike.getKey(), bike.getKey(), "FAHRRAD", m())));
            out.add(point(p, (String) b.get("id"), "STATION", (String) b.get("name"), "BIKE_SHARING", "nextbike",
                    (String) b.get("id"), details, m("usedCapacity", String.valueOf(details.size())), m(), true, false, City.str("nextbikePhone")));
        }
        for (Map<String, Object> t : City.list2(taxi(), "stands")) {
            Place p = City.point((Double) t.get("lat"), (Double) t.get("lng"));
            if (p.lat < s || p.lat > n || p.lng < w || p.lng > e) continue;
            p.name = t.get("name") + ", " + City.str("city");
            out.add(point(p, (String) t.get("id"), "STATION", (String) t.get("name"), "TAXI", (String) taxi().get("provider"),
                    (String) t.get("id"), l(m("vehicle", vehicle("taxi", "Taxi", "TAXI", m()))), m(), m(), true, false,
                    (String) taxi().get("phone")));
        }
        for (Map<String, Object> c : City.list("carpool")) {
            Place p = carpoolPlace(c, "from");
            if (p.lat < s || p.lat > n || p.lng < w || p.lng > e) continue;
            out.add(point(p, (String) c.get("id"), "TRIP", (String) c.get("driver"), "RIDE_SHARING", "carpooling", (String) c.get("id"),
                    l(carpoolDetail(c, carpoolDeparture(c, City.now()))), m(), m(), false, false, null));
        }
        return out;
    }

    /** A car-pool offer's pick-up ("from") or drop-off ("to") point. */
    static Place carpoolPlace(Map<String, Object> c, String end) {
        return City.point((Double) c.get(end + "Lat"), (Double) c.get(end + "Lng"));
    }

    /** The offer's first departure after the moment, from its daily "times" (HH:mm in the city's zone). */
    @SuppressWarnings("unchecked")
    static long carpoolDeparture(Map<String, Object> c, long after) {
        long best = Long.MAX_VALUE;
        java.time.LocalDate day = java.time.Instant.ofEpochSecond(after).atZone(City.ZONE).toLocalDate();
        for (int d = 0; d < 2; d++)
            for (Object t : (List<Object>) c.get("times")) {
                long at = day.plusDays(d).atTime(java.time.LocalTime.parse((String) t)).atZone(City.ZONE).toEpochSecond();
                if (at > after) best = Math.min(best, at);
            }
        return best;
    }

    static Map<String, Object> carpoolVehicle(Map<String, Object> c) {
        return vehicle((String) c.get("id"), (String) c.get("driver"), "AUTO", m("SEATS", String.valueOf(City.num(c.get("seats")))));
    }

    static Map<String, Object> carpoolPrice(Map<String, Object> c) {
        return price(((Number) c.get("price")).doubleValue(), "FIXED");
    }

    static Map<String, Object> carpoolDriver(Map<String, Object> c) {
        return m("name", c.get("driver"), "comment", c.get("comment"), "emailAddresses", c.get("emails"), "telephoneNumbers", c.get("phones"));
    }

    static Map<String, Object> carpoolDetail(Map<String, Object> c, long departure) {
        return m("scheduledDate", City.iso(departure), "driverInfo", carpoolDriver(c), "vehicle", carpoolVehicle(c),
                "price", carpoolPrice(c),
                "start", carpoolPlace(c, "from").trip(), "end", carpoolPlace(c, "to").trip());
    }

    static Map<String, Object> car2goVehicle(Map<String, Object> c) {
        Map<String, Object> v = vehicle((String) c.get("vin"), (String) c.get("plate"), "AUTO", m(
                "FUEL", String.valueOf(Bookings.car((String) c.get("vin")).fuel), "LICENSE_PLATE", c.get("plate"),
                "MODEL", c.get("model"), "TYPE", "ELECTRIC".equals(c.get("engine")) ? "ED" : "CI",
                "MINUTE_PRICE", String.valueOf(City.dbl("car2goMinutePrice")),
                "IS_SMARTPHONE_NEEDED", String.valueOf("HW3".equals(c.get("hw"))), "isSmartphoneNeeded", String.valueOf("HW3".equals(c.get("hw")))));
        v.put("model", c.get("model"));
        return v;
    }

    static Map<String, Object> price(double gross, String type) {
        double g = Math.round(gross * 100) / 100.0;
        return m("currency", City.str("currency"), "grossValue", g, "netValue", Math.round(g / 1.19 * 100) / 100.0,
                "vat", 19.0, "priceType", type);
    }

    /** Departures of every line serving the station for the given providers ("a|b"), from the clock. */
    static List<Object> timetable(String pointId, String providerIds, long now) {
        Station st = City.STATIONS.get(pointId.replaceFirst("^(station|db)-", ""));
        if (st == null) return l();
        Set<String> wanted = new java.util.HashSet<>(java.util.Arrays.asList(providerIds.split("\\|")));
        List<long[]> rows = new ArrayList<>();
        List<Object[]> meta = new ArrayList<>();
        for (Line ln : st.lines) {
            String prov = null;
            for (String p : ln.providers) if (prov == null && wanted.contains(p)) prov = p;
            if (prov == null) continue;
            int i = ln.stops.indexOf(st);
            for (int dir = 0; dir < 2; dir++) {
                if ((dir == 0 && i == ln.stops.size() - 1) || (dir == 1 && i == 0)) continue;
                long t = ln.next(i, dir, now - 120);
                for (int k = 0; k < 4; k++, t = ln.next(i, dir, t + 1)) {
                    rows.add(new long[]{t, delay(ln.name, t)});
                    meta.add(new Object[]{ln, dir, prov});
                }
            }
        }
        List<Integer> idx = new ArrayList<>();
        for (int k = 0; k < rows.size(); k++) idx.add(k);
        idx.sort(Comparator.comparingLong(k -> rows.get(k)[0] + rows.get(k)[1]));
        List<Object> out = new ArrayList<>();
        for (int k : idx) {
            long[] t = rows.get(k);
            if (t[0] + t[1] < now - 60) continue;
            Line ln = (Line) meta.get(k)[0];
            out.add(m("expectedDeparture", City.iso(t[0] + t[1]), "scheduledDeparture", City.iso(t[0]),
                    "vehicle", vehicle(ln.name, ln.name, ln.type, m()), "providerId", meta.get(k)[2], "line", ln.name,
                    "destination", ln.terminus((Integer) meta.get(k)[1])));
        }
        return out.subList(0, Math.min(16, out.size()));
    }

    /** A delay of 0 to 3 minutes that is fixed for each run. */
    static long delay(String line, long t) { return Math.floorMod((line + t).hashCode(), 4) * 60L; }
}
