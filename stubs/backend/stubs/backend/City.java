// Part of the backend stand-in (stubs/backend): it serves the app's REST API on this machine, as the real servers are not reachable in tests.
package stubs.backend;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.text.Normalizer;

import static stubs.backend.Json.l;
import static stubs.backend.Json.m;

/** The data file: stations, lines, addresses, vehicles of one city, plus geo and time helpers. */
final class City {
    static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    static Map<String, Object> d;
    static final Map<String, Place> PLACES = new LinkedHashMap<>();
    static final Map<String, Station> STATIONS = new LinkedHashMap<>();
    static final List<Line> LINES = new ArrayList<>();

    static class Place {
        String id, name, type, street, houseNumber, zip, title;
        double lat, lng;

        Map<String, Object> address() {
            return m("country", str("country"), "state", str("state"), "zip", zip, "city", str("city"),
                    "street", street, "houseNumber", houseNumber);
        }

        /** PlaceSearch as PlaceAdapter reads it. */
        Map<String, Object> search() {
            return m("id", id, "name", name, "dataProvider", "osm", "types", l(type),
                    "location", l(Double.toString(lng), Double.toString(lat)), "address", address());
        }

        /** PlaceMobilityPointAndTripSearch. */
        Map<String, Object> trip() {
            return m("type", type.toUpperCase(), "geoPoint", m("lat", lat, "lng", lng), "postalAddress", address(),
                    "id", id, "name", name);
        }
    }

    static final class Station extends Place {
        String key, zone, provider;
        boolean db;
        final List<Line> lines = new ArrayList<>();
    }

    static final class Line {
        String name, type;
        int headway, offset;
        boolean rail;
        List<String> providers;
        final List<Station> stops = new ArrayList<>();
        int[] cum;

        String terminus(int dir) { return stops.get(dir == 0 ? stops.size() - 1 : 0).title; }

        /** Seconds from the start of a run in direction dir until it is at stop i. */
        int at(int i, int dir) { return dir == 0 ? cum[i] : cum[cum.length - 1] - cum[i]; }

        /** Next departure (epoch s) of this line from stop i in direction dir at or after t. */
        long next(int i, int dir, long t) {
            long h = headway * 60L, off = offset * 60L + (dir == 0 ? 0 : h / 2) + at(i, dir);
            long k = Math.floorDiv(t - off + h - 1, h);
            return k * h + off;
        }
    }

    @SuppressWarnings("unchecked")
    static void load(File f) throws Exception {
        d = Json.obj(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        for (Map<String, Object> s : list("stations")) {
            Station st = new Station();
            st.key = (String) s.get("id");
            st.id = "station-" + st.key;
            st.title = (String) s.get("name");
            st.name = st.title + ", " + str("city");
            st.type = "station";
            st.lat = (Double) s.get("lat");
            st.lng = (Double) s.get("lng");
            st.zip = (String) s.get("zip");
            st.zone = (String) s.get("zone");
            st.db = Boolean.TRUE.equals(s.get("db"));
            st.provider = s.get("provider") != null ? (String) s.get("provider") : str("transitProvider");
            STATIONS.put(st.key, st);
            PLACES.put(st.id, st);
        }
        int n = 0;
        for (String kind : new String[]{"addresses", "pois"})
            for (Map<String, Object> a : list(kind)) {
                Place p = new Place();
                p.street = (String) a.get("street");
                p.houseNumber = (String) a.get("houseNumber");
                p.zip = (String) a.get("zip");
                String addr = (p.street + " " + p.houseNumber).trim();
                p.title = kind.equals("pois") ? (String) a.get("name") : addr;
                p.name = kind.equals("pois") ? p.title + ", " + addr + ", " + p.zip + " " + str("city")
                        : addr + ", " + p.zip + " " + str("city");
                p.type = kind.equals("pois") ? "poi" : "address";
                p.id = p.type + "-" + n++;
                p.lat = (Double) a.get("lat");
                p.lng = (Double) a.get("lng");
                PLACES.put(p.id, p);
            }
        for (Map<String, Object> o : list("lines")) {
            Line ln = new Line();
            ln.name = (String) o.get("name");
            ln.type = (String) o.get("type");
            ln.headway = num(o.get("headway"));
            ln.offset = num(o.get("offset"));
            ln.rail = Boolean.TRUE.equals(o.get("rail"));
            ln.providers = (List<String>) o.get("providers");
            for (Object k : (List<Object>) o.get("stops")) {
                Station st = STATIONS.get(k);
                ln.stops.add(st);
                st.lines.add(ln);
            }
            ln.cum = new int[ln.stops.size()];
            double kmh = dbl("transitKmh") * (ln.rail ? 1.8 : 1);
            for (int i = 1; i < ln.cum.length; i++)
                ln.cum[i] = ln.cum[i - 1] + (int) Math.max(60, dist(ln.stops.get(i - 1), ln.stops.get(i)) * 1.15 / (kmh / 3.6));
            LINES.add(ln);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(String k) {
        Object o = d.get(k);
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list2(Map<String, Object> o, String k) { return (List<Map<String, Object>>) o.get(k); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(String k) { return (Map<String, Object>) d.get(k); }

    static String str(String k) { return (String) d.get(k); }

    static double dbl(String k) { return ((Number) d.get(k)).doubleValue(); }

    static int num(Object o) { return ((Number) o).intValue(); }

    /** Metres between two points (haversine). */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static double dist(Place a, Place b) { return dist(a.lat, a.lng, b.lat, b.lng); }

    static Station nearestStation(double lat, double lng, boolean dbOnly) {
        Station best = null;
        for (Station s : STATIONS.values())
            if ((!dbOnly || s.db) && (best == null || dist(lat, lng, s.lat, s.lng) < dist(lat, lng, best.lat, best.lng))) best = s;
        return best;
    }

    /** Within the served area: at most area.km from a station of the data file. */
    static boolean inArea(double lat, double lng) {
        Station s = nearestStation(lat, lng, false);
        return dist(lat, lng, s.lat, s.lng) <= 1000 * Double.parseDouble(BackendServer.conf("area.km", "40"));
    }

    static String fold(String s) {
        return Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace("ß", "ss");
    }

    /** A place for an id handed out earlier, or a point for a "geo-lat,lng" id. */
    static Place resolve(String id) {
        if (id == null) return null;
        Place p = PLACES.get(id);
        if (p != null || !id.startsWith("geo-")) return p;
        String[] ll = id.substring(4).split(",");
        try {
            return point(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A point with the street of the nearest known address. */
    static Place point(double lat, double lng) {
        Place near = null;
        for (Place p : PLACES.values())
            if (!(p instanceof Station) && (near == null || dist(lat, lng, p.lat, p.lng) < dist(lat, lng, near.lat, near.lng))) near = p;
        Place p = new Place();
        p.id = String.format(java.util.Locale.US, "geo-%.6f,%.6f", lat, lng);
        p.type = "address";
        p.lat = lat;
        p.lng = lng;
        p.street = near.street;
        p.zip = near.zip;
        p.title = near.street;
        p.name = near.street + ", " + near.zip + " " + str("city");
        return p;
    }

    static String iso(long epochSeconds) {
        return ISO.format(Instant.ofEpochSecond(epochSeconds).atZone(ZONE));
    }

    static long parseIso(String s) {
        return OffsetDateTime.parse(s.trim().replace(' ', '+')).toEpochSecond();
    }

    static long now() { return Instant.now().getEpochSecond(); }

    static String today(long epochSeconds, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(epochSeconds).atZone(ZONE));
    }
}
