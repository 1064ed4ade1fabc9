// Stand-in for every server the bus app calls (citybus.taichung.gov.tw, citybus.example, bus-api.example, ebus.kinmen.gov.tw, 203.0.113.10, bus.taitung.gov.tw, maps.googleapis.com, maps.gstatic.com, opendata.cwb.gov.tw, opendata.epa.gov.tw): answers computed from stubs/server/data and the request.
// Run: java [-Dstub.bind=127.0.0.1] stubs/server/BusStubServer.java [httpPort=18080] [httpsPort=443, 0 = no https] [--ignore-stdin]
//   plain http: an HTTP proxy target (the app's JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080);
//   https: 127.0.0.1:443 with keystore.jks (-Djdk.net.hosts.file=stubs/server/hosts
//   -Djavax.net.ssl.trustStore=stubs/server/truststore.jks -Djavax.net.ssl.trustStorePassword=busstub).
// Prints "BusStubServer ready" when listening, one line per request; exits when stdin closes or on SIGTERM.
// Test-only: GET http://stub.local/stub/bookings, /stub/feedback, /stub/clock?set=HH:mm|reset, ?at=HH:mm (stands still at HH:mm:30),
//   /stub/basedata?status=503|reset (appbasedata answers that status until reset),
//   /stub/feeds?status=500|reset (the gz, route-group, cars, car-types and scenic feeds do the same) (also on 127.0.0.1:18080).
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the JSON under the data folder into static tables and precomputes the route base-data
 * body, with its MD5 as the ETag. It then serves HTTP and optional HTTPS through handle, which
 * dispatches by host and path to builders that compute each answer from those tables and a clock
 * the /stub endpoints can shift or freeze. Timetable strings expand into departure minutes behind
 * the arrival estimates, the schedules and a planner of walk-only and one-bus trips. Unlike Google
 * Directions, which defaults to driving without mode=transit and can chain transfers, the
 * directions answer ignores mode and never transfers. Bookings and feedback stay in memory lists
 * guarded by synchronized blocks.
 */
public class BusStubServer {
    static final String STORE_PASSWORD = "busstub";
    static final String IMG = "http://bus-api.example/img/";
    static final String BUS_ICON = "//maps.gstatic.com/mapfiles/transit/iw2/6/bus2.png";
    static final double WALK_MAX = 800, WALK_ONLY_MAX = 1200, WALK_M_PER_MIN = 70, ROAD_FACTOR = 1.2;
    static final ZoneId ZONE = ZoneId.systemDefault();

    static Path dir;
    static byte[] png;
    static volatile long clockOffset = 0;
    static volatile LocalDateTime frozenAt = null;
    static volatile int baseStatus = 0;
    static volatile int feedStatus = 0;

    static final List<Place> places = new ArrayList<>();
    static final Map<Integer, Route> routes = new LinkedHashMap<>();
    static Map<String, Object> fareRule, fleet, groups, content, weather;
    static final Map<String, Map<String, Object>> carById = new HashMap<>(), carTypeByType = new HashMap<>();
    static String baseData, baseMd5;
    static final List<Map<String, Object>> bookings = new ArrayList<>(), feedbacks = new ArrayList<>();
    static int bookingSeq = 0;

    static class Place {
        String name, nameE, address, kind;
        double lat, lng;
    }

    static class StopRef {
        int sid;
        Place place;
        double lat, lng;
    }

    static class Route {
        int id, minPerStop;
        String name, nameE, gxcode;
        List<StopRef>[] dirs;
        Map<String, Object> timetable, weekend;
        List<String> cars = new ArrayList<>();
    }

    // ---------------------------------------------------------------- start

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int httpPort = 18080, httpsPort = 443;
        boolean watchStdin = true;
        List<String> ports = new ArrayList<>();
        for (String a : args) {
            if (a.equals("--ignore-stdin")) watchStdin = false;
            else ports.add(a);
        }
        if (ports.size() > 0) httpPort = Integer.parseInt(ports.get(0));
        if (ports.size() > 1) httpsPort = Integer.parseInt(ports.get(1));
        dir = findDir();
        load();
        png = makePng();

        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        InetAddress local = InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1"));
        HttpServer http = HttpServer.create(new InetSocketAddress(local, httpPort), 64);
        http.createContext("/", ex -> handle(ex, "http"));
        http.setExecutor(pool);
        HttpsServer https = null;
        if (httpsPort > 0) {
            https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", ex -> handle(ex, "https"));
            https.setExecutor(pool);
        }
        http.start();
        if (https != null) https.start();
        final HttpsServer httpsServer = https;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            http.stop(0);
            if (httpsServer != null) httpsServer.stop(0);
            System.out.println("BusStubServer stopped");
            System.out.flush();
        }));
        System.out.println("BusStubServer http " + local.getHostAddress() + ":" + httpPort
                + (https != null ? ", https " + local.getHostAddress() + ":" + httpsPort : ", https off") + ", data " + dir.resolve("data"));
        System.out.println("BusStubServer ready");
        System.out.flush();
        if (watchStdin) {
            InputStream in = System.in;
            byte[] buf = new byte[256];
            while (in.read(buf) != -1) { }
            System.exit(0);
        }
    }

    static Path findDir() {
        String p = System.getProperty("stub.dir");
        if (p != null) return Paths.get(p);
        Optional<String[]> args = ProcessHandle.current().info().arguments();
        if (args.isPresent()) {
            for (String a : args.get()) {
                if (a.endsWith("BusStubServer.java")) {
                    Path d = Paths.get(a).toAbsolutePath().getParent();
                    if (Files.isDirectory(d.resolve("data"))) return d;
                }
            }
        }
        for (String c : new String[]{"stubs/server", "."}) {
            if (Files.isDirectory(Paths.get(c, "data"))) return Paths.get(c);
        }
        throw new IllegalStateException("stubs/server/data not found (set -Dstub.dir)");
    }

    static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(dir.resolve("keystore.jks"))) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static byte[] makePng() throws Exception {
        BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x15, 0x65, 0xC0));
        g.fillRoundRect(3, 2, 18, 18, 5, 5);
        g.setColor(Color.WHITE);
        g.fillRect(6, 5, 12, 6);
        g.setColor(new Color(0x21, 0x21, 0x21));
        g.fillOval(5, 17, 5, 5);
        g.fillOval(14, 17, 5, 5);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- data

    static Object readJson(String file) throws Exception {
        return Json.parse(new String(Files.readAllBytes(dir.resolve("data").resolve(file)), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    static void load() throws Exception {
        for (Object o : L(M(readJson("places.json")).get("places"))) {
            Map<String, Object> m = M(o);
            Place p = new Place();
            p.name = S(m.get("name"));
            p.nameE = S(m.get("nameE"));
            p.address = S(m.get("address"));
            p.kind = S(m.get("kind"));
            p.lat = D(m.get("lat"));
            p.lng = D(m.get("lng"));
            places.add(p);
        }
        Map<String, Object> rj = M(readJson("routes.json"));
        fareRule = M(rj.get("fare"));
        for (Object o : L(rj.get("routes"))) {
            Map<String, Object> m = M(o);
            Route r = new Route();
            r.id = I(m.get("routeId"));
            r.name = S(m.get("name"));
            r.nameE = m.get("nameE") == null ? r.name : S(m.get("nameE"));
            r.gxcode = m.get("gxcode") == null ? null : S(m.get("gxcode"));
            r.minPerStop = I(m.get("minPerStop"));
            r.timetable = M(m.get("timetable"));
            r.weekend = m.get("weekend") == null ? null : M(m.get("weekend"));
            for (Object c : L(m.get("cars"))) r.cars.add(S(c));
            List<String> go = new ArrayList<>();
            for (Object s : L(m.get("goStops"))) go.add(S(s));
            List<String> back = new ArrayList<>();
            if (m.get("backStops") != null) for (Object s : L(m.get("backStops"))) back.add(S(s));
            else { back.addAll(go); Collections.reverse(back); }
            r.dirs = new List[3];
            r.dirs[1] = stops(r, go, 0, 0);
            r.dirs[2] = stops(r, back, 50, 0.00006);
            routes.put(r.id, r);
        }
        fleet = M(readJson("fleet.json"));
        for (Object o : L(fleet.get("cars"))) carById.put(S(M(o).get("CarId")), M(o));
        for (Object o : L(fleet.get("carTypes"))) carTypeByType.put(S(M(o).get("type")), M(o));
        groups = M(readJson("groups.json"));
        content = M(readJson("content.json"));
        weather = M(readJson("weather.json"));

        List<Object> list = new ArrayList<>();
        for (Route r : routes.values()) list.add(routeJson(r));
        String newJson = Json.write(list);
        baseMd5 = md5(newJson);
        baseData = "{\"update\":[],\"new\":" + newJson + ",\"delete\":[],\"flushAll\":true,\"version\":\""
                + baseMd5.substring(0, 8) + "\",\"md5\":\"" + baseMd5 + "\"}";
    }

    static List<StopRef> stops(Route r, List<String> names, int idBase, double offset) {
        List<StopRef> list = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            Place p = placeByName(names.get(i));
            if (p == null) throw new IllegalArgumentException("route " + r.id + ": no place " + names.get(i));
            StopRef s = new StopRef();
            s.sid = r.id * 100 + idBase + i + 1;
            s.place = p;
            s.lat = round6(p.lat + offset);
            s.lng = round6(p.lng + offset);
            list.add(s);
        }
        return list;
    }

    static Map<String, Object> routeJson(Route r) {
        List<StopRef> go = r.dirs[1];
        Place dep = go.get(0).place, dest = go.get(go.size() - 1).place;
        return obj("routeId", r.id, "name", r.name, "nameE", r.nameE,
                "ddes", dep.name + "－" + dest.name, "ddesE", dep.nameE + " - " + dest.nameE,
                "departure", dep.name, "departureE", dep.nameE, "destination", dest.name, "destinationE", dest.nameE,
                "gxcode", r.gxcode, "goStops", stopsJson(r.dirs[1]), "backStop", stopsJson(r.dirs[2]));
    }

    static List<Object> stopsJson(List<StopRef> stops) {
        List<Object> list = new ArrayList<>();
        for (StopRef s : stops)
            list.add(obj("stopId", s.sid, "name", s.place.name, "nameE", s.place.nameE, "x", s.lng, "y", s.lat));
        return list;
    }

    static Place placeByName(String name) {
        for (Place p : places) if (p.name.equals(name)) return p;
        return null;
    }

    /** Departures (minutes of the day) from the first stop of direction d on a date. */
    static List<Integer> departures(Route r, int d, LocalDate date) {
        String key = d == 1 ? "go" : "back";
        boolean weekend = date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY;
        Object spec = weekend && r.weekend != null && r.weekend.get(key) != null ? r.weekend.get(key) : r.timetable.get(key);
        List<Integer> out = new ArrayList<>();
        if (spec == null) return out;
        for (String part : S(spec).split(",")) {
            part = part.trim();
            if (part.isEmpty()) continue;
            int slash = part.indexOf('/'), dash = part.indexOf('-');
            if (dash < 0) { out.add(minutes(part)); continue; }
            int from = minutes(part.substring(0, dash)), to = minutes(part.substring(dash + 1, slash < 0 ? part.length() : slash));
            int step = slash < 0 ? 60 : Integer.parseInt(part.substring(slash + 1).trim());
            for (int t = from; t <= to; t += step) out.add(t);
        }
        Collections.sort(out);
        return out;
    }

    static String carOf(Route r, int d, int trip) {
        if (r.cars.isEmpty()) return "";
        return r.cars.get((2 * trip + d - 1) % r.cars.size());
    }

    static LocalDateTime now() {
        LocalDateTime at = frozenAt;
        return at != null ? at : LocalDateTime.now(ZONE).plusSeconds(clockOffset);
    }

    // ---------------------------------------------------------------- http

    static class Reply {
        int status;
        byte[] body;
        String type, etag;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    static Reply json(int status, Object o) {
        return new Reply(status, Json.write(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply json(Object o) {
        return json(200, o);
    }

    static Reply raw(String s) {
        return new Reply(200, s.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply notFound(String what) {
        return json(404, obj("success", false, "msg", "not found: " + what));
    }

    static void handle(HttpExchange ex, String scheme) {
        URI uri = ex.getRequestURI();
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        String host = uri.getHost() != null ? uri.getHost() : hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "");
        host = host.toLowerCase();
        String shown = uri.getHost() != null ? uri.toString()
                : scheme + "://" + (hostHeader == null ? "" : hostHeader) + uri.toString();
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            reply = route(ex.getRequestMethod(), host, path, query(uri.getRawQuery()), body, ex.getRequestHeaders());
        } catch (Exception e) {
            reply = json(500, obj("success", false, "msg", String.valueOf(e)));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.etag != null) ex.getResponseHeaders().set("ETag", reply.etag);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        } catch (Exception e) {
            // client went away
        } finally {
            ex.close();
        }
        System.out.println(ex.getRequestMethod() + " " + shown + " -> " + reply.status + " " + reply.body.length + "B");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static Reply route(String method, String host, String path, Map<String, String> q, byte[] body, Headers headers) throws Exception {
        if (host.equals("maps.gstatic.com") || host.equals("upload.wikimedia.org") || path.startsWith("/img/"))
            return new Reply(200, png, "image/png");
        boolean post = method.equals("POST");
        switch (host) {
            case "citybus.taichung.gov.tw":
                if (path.equals("/appbasedata/appbasedata/index")) {
                    if (baseStatus != 0) return json(baseStatus, obj("success", false, "msg", "stand-in outage"));
                    String tag = headers.getFirst("If-None-Match");
                    if (tag != null && tag.replace("\"", "").trim().equals(baseMd5)) return new Reply(304, new byte[0], "application/json; charset=utf-8");
                    Reply r = raw(baseData);
                    r.etag = baseMd5;
                    return r;
                }
                if (path.equals("/xml4app/GetEstimateTime.json")) return estimates(q.get("routeids"));
                if (path.equals("/ebus/strapi/extra-car-types")) return json(fleet.get("extraCarTypes"));
                // fall through: bookings are kept on both hosts
            case "citybus.example":
                if (path.equals("/smartbus/api/v1.0/askingBus") && post) return book(body);
                if (path.equals("/smartbus/api/v1.0/cancelcurrentOrder") && post) return cancel(body);
                break;
            case "bus-api.example":
                return busApi(method, path, q, body);
            case "ebus.kinmen.gov.tw": {
                Matcher m = Pattern.compile("/api/estop/([^/]+)/route-group").matcher(path);
                if (m.matches()) return estop(m.group(1));
                break;
            }
            case "203.0.113.10":
                if (path.equals("/api/schedule")) return scheduleList(q.get("route_ids"), q.get("date"));
                if (path.equals("/travel-planner/find-plan")) return findPlan(q);
                break;
            case "bus.taitung.gov.tw":
                if (path.equals("/travel-planner/find-plan")) return findPlan(q);
                break;
            case "maps.googleapis.com":
                if (path.equals("/maps/api/directions/json")) return directions(q);
                if (path.equals("/maps/api/place/autocomplete/json")) return autocomplete(q.get("input"));
                if (path.equals("/maps/api/place/details/json")) return placeDetails(q.get("place_id"));
                break;
            case "opendata.cwb.gov.tw":
                if (path.equals("/api/v1/rest/datastore/F-D0047-033")) return forecast();
                break;
            case "opendata.epa.gov.tw":
                if (path.equals("/api/v1/AQI")) return aqi();
                if (path.startsWith("/ws/Data/UV")) return uv();
                break;
            case "stub.local":
            case "127.0.0.1":
            case "localhost":
                if (path.equals("/stub/bookings")) synchronized (bookings) { return json(new ArrayList<>(bookings)); }
                if (path.equals("/stub/feedback")) synchronized (feedbacks) { return json(new ArrayList<>(feedbacks)); }
                if (path.equals("/stub/clock")) return clock(q);
                if (path.equals("/stub/basedata")) {
                    baseStatus = "reset".equals(q.get("status")) ? 0 : toInt(q.get("status"));
                    return json(obj("status", baseStatus));
                }
                if (path.equals("/stub/feeds")) {
                    feedStatus = "reset".equals(q.get("status")) ? 0 : toInt(q.get("status"));
                    return json(obj("status", feedStatus));
                }
                break;
            default:
        }
        return notFound(host + path);
    }

    static Reply busApi(String method, String path, Map<String, String> q, byte[] body) {
        if (feedStatus != 0 && path.matches("/api/(gz|route-group|cars|car-types|scenic)"))
            return json(feedStatus, obj("success", false, "msg", "stand-in outage"));
        switch (path) {
            case "/api/news": return news();
            case "/api/feedback": return method.equals("POST") ? feedback(body) : notFound(path);
            case "/api/fare": return fares(q.get("route_id"));
            case "/api/marquee": return marquee();
            case "/api/gz": return json(groups.get("gz"));
            case "/api/route-group": return routeGroups();
            case "/api/cars": return json(fleet.get("cars"));
            case "/api/car-types": return json(fleet.get("carTypes"));
            case "/api/scenic": return scenic();
            default:
        }
        Matcher m = Pattern.compile("/api/route/([^/]+)/schedule").matcher(path);
        if (m.matches()) {
            Route r = routes.get(toInt(m.group(1)));
            return r == null ? notFound(path) : json(schedules(r, date(q.get("date"))));
        }
        m = Pattern.compile("/cms/api/route/([^/]+)/stop").matcher(path);
        if (m.matches()) {
            Route r = routes.get(toInt(m.group(1)));
            return r == null ? notFound(path) : travelTimes(r);
        }
        return notFound(path);
    }

    // ---------------------------------------------------------------- estimates

    static Reply estimates(String ids) {
        LocalDateTime now = now();
        long nowSec = now.toLocalTime().toSecondOfDay();
        Map<String, Object> out = new LinkedHashMap<>();
        if (ids != null) for (String id : ids.split(",")) {
            Route r = routes.get(toInt(id.trim()));
            if (r == null) continue;
            List<Object> list = new ArrayList<>();
            for (int d = 1; d <= 2; d++) {
                List<Integer> deps = departures(r, d, now.toLocalDate());
                List<StopRef> stops = r.dirs[d];
                for (int i = 0; i < stops.size(); i++) {
                    int first = -1;
                    long firstRem = 0;
                    List<Object> ests = new ArrayList<>();
                    for (int k = 0; k < deps.size(); k++) {
                        long rem = (deps.get(k) + (long) i * r.minPerStop) * 60 - nowSec;
                        if (rem < -30) continue;
                        if (first < 0) { first = k; firstRem = rem; }
                        if (deps.get(k) * 60L <= nowSec)
                            ests.add(obj("carid", carOf(r, d, k), "est", (int) Math.max(0, rem / 60),
                                    "countdowntime", (int) Math.max(0, rem), "islast", k == deps.size() - 1 ? 1 : 0));
                    }
                    Object value;
                    String comeTime = "";
                    if (first < 0) value = -3;
                    else if (deps.get(first) * 60L > nowSec) {
                        value = null;
                        comeTime = hhmm(deps.get(first) + i * r.minPerStop);
                    } else value = (int) Math.max(0, firstRem / 60);
                    StopRef s = stops.get(i);
                    list.add(obj("StopID", String.valueOf(s.sid), "SID", s.sid, "GoBack", d, "seqNo", i + 1,
                            "comeTime", comeTime, "Value", value, "ests", ests));
                }
            }
            out.put(String.valueOf(r.id), list);
        }
        return json(out);
    }

    // ---------------------------------------------------------------- bookings and feedback

    static Reply book(byte[] body) {
        Map<String, Object> b = M(Json.parse(new String(body, StandardCharsets.UTF_8)));
        Route r = routes.get(toInt(b.get("routeno")));
        int goBack = toInt(b.get("goback"));
        if (r == null || (goBack != 1 && goBack != 2)) return json(400, obj("success", false, "msg", "unknown route or direction"));
        int up = indexOf(r.dirs[goBack], toInt(b.get("up_stopid"))), down = indexOf(r.dirs[goBack], toInt(b.get("down_stopid")));
        if (up < 0 || down < 0 || up >= down) return json(400, obj("success", false, "msg", "stops not on this route in this order"));
        Map<String, Object> kept = new LinkedHashMap<>(b);
        String id;
        synchronized (bookings) {
            id = now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%04d", ++bookingSeq);
            kept.put("extractid", id);
            kept.put("routeName", r.name);
            kept.put("upStopName", r.dirs[goBack].get(up).place.name);
            kept.put("downStopName", r.dirs[goBack].get(down).place.name);
            kept.put("receivedAt", now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            bookings.add(kept);
        }
        return json(obj("success", true, "msg", "預約成功", "extractid", id, "routeno", r.id,
                "up_stopid", b.get("up_stopid"), "down_stopid", b.get("down_stopid")));
    }

    static Reply cancel(byte[] body) {
        Object parsed = body.length == 0 ? null : Json.parse(new String(body, StandardCharsets.UTF_8));
        String id = parsed instanceof Map ? S(M(parsed).get("extractid")) : "";
        boolean found;
        synchronized (bookings) {
            found = bookings.removeIf(b -> id != null && !id.isEmpty() && id.equals(b.get("extractid")));
        }
        return json(obj("success", found, "msg", found ? "取消成功" : "查無此預約", "extractid", id));
    }

    static Reply feedback(byte[] body) {
        Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
        if (form.get("text") == null || form.get("text").trim().isEmpty())
            return json(400, obj("success", false, "msg", "text is required"));
        Map<String, Object> kept = new LinkedHashMap<>(form);
        kept.put("receivedAt", now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        synchronized (feedbacks) {
            feedbacks.add(kept);
            return json(obj("success", true, "msg", "感謝您的意見", "id", feedbacks.size()));
        }
    }

    static Reply clock(Map<String, String> q) {
        String set = q.get("set");
        if (set != null) {
            frozenAt = null;
            if (set.equals("reset")) clockOffset = 0;
            else clockOffset = Math.round(java.time.Duration.between(LocalDateTime.now(ZONE),
                    LocalDate.now(ZONE).atStartOfDay().plusMinutes(minutes(set))).toMillis() / 1000.0);
        }
        if (q.get("offset") != null) clockOffset = Long.parseLong(q.get("offset"));
        if (q.get("at") != null) frozenAt = LocalDate.now(ZONE).atStartOfDay().plusMinutes(minutes(q.get("at"))).plusSeconds(30);
        return json(obj("now", now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "offsetSeconds", clockOffset));
    }

    static int indexOf(List<StopRef> stops, int sid) {
        for (int i = 0; i < stops.size(); i++) if (stops.get(i).sid == sid) return i;
        return -1;
    }

    // ---------------------------------------------------------------- feeds

    static Reply fares(String routeId) {
        Route r = routes.get(toInt(routeId));
        if (r == null) return notFound("route " + routeId);
        List<Object> list = new ArrayList<>();
        for (int d = 1; d <= 2; d++) {
            List<StopRef> s = r.dirs[d];
            for (int i = 0; i < s.size(); i++)
                for (int j = i + 1; j < s.size(); j++) {
                    int full = fare(s, i, j);
                    list.add(obj("RouteId", r.id, "FromStopId", s.get(i).sid, "ToStopId", s.get(j).sid,
                            "full", full, "reduced", (full + 1) / 2, "GoBack", d));
                }
        }
        return json(list);
    }

    static int fare(List<StopRef> s, int i, int j) {
        double km = 0;
        for (int k = i; k < j; k++) km += dist(s.get(k).lat, s.get(k).lng, s.get(k + 1).lat, s.get(k + 1).lng) * ROAD_FACTOR / 1000;
        double over = Math.max(0, km - D(fareRule.get("baseKm")));
        return I(fareRule.get("base")) + (int) Math.ceil(over / D(fareRule.get("stepKm"))) * I(fareRule.get("stepFare"));
    }

    static Reply news() {
        LocalDate today = now().toLocalDate();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Object o : L(content.get("news"))) {
            Map<String, Object> n = M(o);
            String date = today.minusDays(I(n.get("daysAgo"))) + "T" + S(n.get("time")) + ".000";
            List<Object> other = new ArrayList<>();
            for (Object img : L(n.get("otherImages"))) other.add(IMG + S(img));
            String img = S(n.get("image"));
            data.add(obj("n_id", I(n.get("id")), "n_title", S(n.get("title")), "n_post_date", date, "n_create_date", date,
                    "n_text", S(n.get("text")), "n_img", img.isEmpty() ? "" : IMG + img, "other_img", other));
        }
        data.sort(Comparator.comparing((Map<String, Object> m) -> S(m.get("n_post_date"))).reversed());
        return json(obj("success", true, "dataCount", data.size(), "msg", null, "data", data));
    }

    static Reply marquee() {
        String today = now().toLocalDate().toString();
        List<Object> list = new ArrayList<>();
        for (Object o : L(content.get("marquee"))) {
            Map<String, Object> m = M(o);
            if (m.get("from") != null && today.compareTo(S(m.get("from"))) < 0) continue;
            if (m.get("to") != null && today.compareTo(S(m.get("to"))) > 0) continue;
            list.add(obj("id", I(m.get("id")), "message", S(m.get("message"))));
        }
        return json(list);
    }

    static Reply routeGroups() {
        List<Object> list = new ArrayList<>();
        for (Object o : L(groups.get("routeGroups"))) {
            Map<String, Object> g = new LinkedHashMap<>(M(o));
            List<Object> members = new ArrayList<>();
            for (Object id : L(g.get("routes"))) {
                Route r = routes.get(toInt(id));
                if (r != null) members.add(obj("Id", r.id, "NameZh", r.name));
            }
            g.put("routes", members);
            list.add(g);
        }
        return json(list);
    }

    static Reply scenic() {
        List<Object> data = new ArrayList<>();
        for (Object o : L(content.get("scenic"))) {
            Map<String, Object> s = M(o);
            Place p = placeByName(S(s.get("place")));
            int id = I(s.get("id"));
            List<Object> images = new ArrayList<>();
            for (int k = 1; k <= I(s.get("images")); k++)
                images.add(obj("thumbnail", IMG + "scenic-" + id + "-" + k + "-s.png", "original", IMG + "scenic-" + id + "-" + k + ".png",
                        "isCover", k == 1, "thumbnailProp", "4:3"));
            String county = S(s.get("county")), town = S(s.get("town")), address = p.address;
            if (address.startsWith(county)) address = address.substring(county.length());
            if (address.startsWith(town)) address = address.substring(town.length());
            data.add(obj("id", id, "name", p.name, "intro", S(s.get("intro")), "nlat", p.lat, "elong", p.lng,
                    "icon_img", images.isEmpty() ? "" : S(M(images.get(0)).get("thumbnail")),
                    "county", county, "town", town, "address", address, "zipcode", S(s.get("zipcode")), "images", images));
        }
        return json(obj("data", data, "success", true, "dataCount", data.size(), "msg", ""));
    }

    static List<Object> schedules(Route r, LocalDate date) {
        List<Object> list = new ArrayList<>();
        for (int d = 1; d <= 2; d++) {
            List<Integer> deps = departures(r, d, date);
            for (int k = 0; k < deps.size(); k++) {
                String carId = carOf(r, d, k);
                Map<String, Object> car = carById.get(carId);
                Map<String, Object> type = car == null ? null : carTypeByType.get(S(car.get("CarType")));
                list.add(obj("id", date.toString().replace("-", "") + "-" + r.id + "-" + d + "-" + (k + 1), "goback", d,
                        "schedule_time", hhmm(deps.get(k)), "route_id", String.valueOf(r.id),
                        "car", obj("id", carId, "type", car == null ? "" : S(car.get("CarType")),
                                "type_name", type == null ? "" : S(type.get("name")))));
            }
        }
        return list;
    }

    static Reply scheduleList(String ids, String date) {
        List<Object> list = new ArrayList<>();
        if (ids != null) for (String id : ids.split(",")) {
            Route r = routes.get(toInt(id.trim()));
            if (r != null) list.addAll(schedules(r, date(date)));
        }
        return json(list);
    }

    static Reply travelTimes(Route r) {
        List<Object> list = new ArrayList<>();
        for (int d = 1; d <= 2; d++)
            for (int i = 0; i < r.dirs[d].size(); i++)
                list.add(obj("StopId", r.dirs[d].get(i).sid, "seqNo", i + 1, "GoBack", d, "traveltime", i * r.minPerStop * 60));
        return json(list);
    }

    static Reply estop(String imsi) {
        Object names = M(groups.get("estop")).get(imsi);
        if (names == null) return notFound("estop " + imsi);
        List<Object> list = new ArrayList<>();
        int seq = 0;
        for (Object n : L(names)) {
            String stop = S(n);
            List<Object> rs = new ArrayList<>();
            for (Route r : routes.values()) {
                boolean serves = false;
                for (int d = 1; d <= 2; d++) for (StopRef s : r.dirs[d]) serves |= s.place.name.equals(stop);
                if (!serves) continue;
                Map<String, Object> rj = routeJson(r);
                rs.add(obj("Id", String.valueOf(r.id), "NameZh", r.name, "DepartureZh", rj.get("departure"),
                        "DestinationZh", rj.get("destination"), "ddesc", rj.get("ddes"), "seq", rs.size() + 1,
                        "routeMapImageUrl", IMG + "route-" + r.id + ".png",
                        "TimescheduleUrl", "http://bus-api.example/api/route/" + r.id + "/schedule", "weight", rs.size(), "op_type", "市區公車"));
            }
            seq++;
            list.add(obj("id", imsi + "-" + seq, "name", stop, "description", "行經" + rs.size() + "條路線", "seq", seq, "routes", rs));
        }
        return json(list);
    }

    // ---------------------------------------------------------------- weather

    static final String[] WX = {"", "晴天", "晴時多雲", "多雲時晴", "多雲", "多雲時陰", "陰時多雲", "陰天", "多雲短暫雨"};

    static Reply forecast() {
        LocalDateTime now = now();
        LocalDateTime slot = now.toLocalDate().atStartOfDay().plusHours(now.getHour() / 3 * 3);
        LocalDateTime half = now.toLocalDate().atStartOfDay().plusHours(now.getHour() < 6 ? -6 : now.getHour() < 18 ? 6 : 18);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        List<Object> locs = new ArrayList<>();
        for (Object o : L(weather.get("forecast"))) {
            Map<String, Object> w = M(o);
            List<Object> t = new ArrayList<>(), pop = new ArrayList<>(), wx = new ArrayList<>();
            for (int k = 0; k < 3; k++) {
                LocalDateTime s = slot.plusHours(3L * k);
                double mean = (D(w.get("tMin")) + D(w.get("tMax"))) / 2, amp = (D(w.get("tMax")) - D(w.get("tMin"))) / 2;
                long temp = Math.round(mean + amp * Math.cos(2 * Math.PI * (s.getHour() + 1.5 - 14) / 24));
                t.add(obj("startTime", s.format(f), "endTime", s.plusHours(3).format(f),
                        "elementValue", List.of(obj("value", String.valueOf(temp), "measures", "攝氏度"))));
                boolean day = s.getHour() >= 6 && s.getHour() < 18;
                int code = I(w.get(day ? "wxDay" : "wxNight"));
                wx.add(obj("startTime", s.format(f), "endTime", s.plusHours(3).format(f), "elementValue", List.of(
                        obj("value", code < WX.length ? WX[code] : "多雲", "measures", "自定義 Wx 文字"),
                        obj("value", String.format("%02d", code), "measures", "自定義 Wx 單位"))));
                LocalDateTime h = half.plusHours(12L * k);
                boolean hDay = h.getHour() == 6;
                pop.add(obj("startTime", h.format(f), "endTime", h.plusHours(12).format(f),
                        "elementValue", List.of(obj("value", String.valueOf(I(w.get(hDay ? "popDay" : "popNight"))), "measures", "百分比"))));
            }
            locs.add(obj("locationName", S(w.get("name")), "geocode", "", "lat", String.valueOf(D(w.get("lat"))), "lon", String.valueOf(D(w.get("lon"))),
                    "weatherElement", List.of(obj("elementName", "Wx", "description", "天氣現象", "time", wx),
                            obj("elementName", "T", "description", "溫度", "time", t),
                            obj("elementName", "PoP12h", "description", "12小時降雨機率", "time", pop))));
        }
        return json(obj("success", "true", "result", obj("resource_id", "F-D0047-033", "fields", List.of()),
                "records", obj("locations", List.of(obj("datasetDescription", "鄉鎮天氣預報-未來2天天氣預報",
                        "locationsName", S(weather.get("forecastName")), "dataid", "D0047-033", "location", locs)))));
    }

    static Reply aqi() {
        LocalDateTime now = now();
        List<Object> list = new ArrayList<>();
        for (Object o : L(weather.get("aqi"))) {
            Map<String, Object> a = M(o);
            int v = (int) Math.max(0, Math.round(D(a.get("base")) + 8 * Math.sin(2 * Math.PI * (now.getHour() - 8) / 24.0)));
            String status = v <= 50 ? "良好" : v <= 100 ? "普通" : v <= 150 ? "對敏感族群不健康" : "對所有族群不健康";
            list.add(obj("SiteName", S(a.get("SiteName")), "County", S(a.get("County")), "AQI", String.valueOf(v),
                    "Pollutant", v <= 50 ? "" : "細懸浮微粒", "Status", status,
                    "Latitude", String.format("%.6f", D(a.get("lat"))), "Longitude", String.format("%.6f", D(a.get("lng"))),
                    "PublishTime", now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:00:00"))));
        }
        return json(list);
    }

    static Reply uv() {
        LocalDateTime now = now();
        double h = now.getHour() + now.getMinute() / 60.0;
        double sun = h < 6 || h > 18 ? 0 : Math.sin(Math.PI * (h - 6) / 12);
        List<Object> list = new ArrayList<>();
        for (Object o : L(weather.get("uv"))) {
            Map<String, Object> u = M(o);
            list.add(obj("SiteName", S(u.get("SiteName")), "County", S(u.get("County")),
                    "UVI", String.format("%.1f", D(u.get("uviMax")) * sun), "PublishAgency", "中央氣象局",
                    "WGS84Lat", dms(D(u.get("lat"))), "WGS84Lon", dms(D(u.get("lng"))),
                    "PublishTime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00"))));
        }
        return json(list);
    }

    static String dms(double v) {
        int deg = (int) v, min = (int) ((v - deg) * 60);
        int sec = (int) Math.round(((v - deg) * 60 - min) * 60);
        return deg + "," + min + "," + sec;
    }

    // ---------------------------------------------------------------- places

    static Reply autocomplete(String input) {
        String in = input == null ? "" : fold(input.trim().toLowerCase());
        List<Place> hits = new ArrayList<>();
        if (!in.isEmpty()) {
            for (Place p : places) if (p.name.startsWith(in) || p.nameE.toLowerCase().startsWith(in)) hits.add(p);
            for (Place p : places)
                if (!hits.contains(p) && (p.name.contains(in) || p.nameE.toLowerCase().contains(in))) hits.add(p);
        }
        List<Object> preds = new ArrayList<>();
        for (Place p : hits.subList(0, Math.min(5, hits.size()))) {
            int at = Math.max(0, p.name.indexOf(in));
            preds.add(obj("place_id", placeId(p), "description", p.name + ", " + p.address,
                    "matched_substrings", p.name.contains(in) ? List.of(obj("length", in.length(), "offset", at)) : List.of(),
                    "structured_formatting", obj("main_text", p.name, "secondary_text", p.address),
                    "types", List.of(p.kind.equals("stop") ? "transit_station" : p.kind.equals("scenic") ? "tourist_attraction" : "point_of_interest")));
        }
        return json(obj("predictions", preds, "status", preds.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    static Reply placeDetails(String id) {
        for (Place p : places)
            if (placeId(p).equals(id))
                return json(obj("html_attributions", List.of(), "result", obj("place_id", id, "name", p.name,
                        "formatted_address", p.address, "geometry", obj("location", latLng(p.lat, p.lng))), "status", "OK"));
        return json(obj("html_attributions", List.of(), "status", "NOT_FOUND"));
    }

    /** Place names are written with 臺; people also type 台. */
    static String fold(String s) {
        return s.replace('台', '臺');
    }

    static String placeId(Place p) {
        return "stub-place-" + (places.indexOf(p) + 1);
    }

    /** A place from its name, its "name, address" text, a text holding a place name, or "lat,lng". */
    static Place resolve(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        String t = fold(text.trim());
        for (Place p : places) if (p.name.equals(t) || p.nameE.equalsIgnoreCase(t) || placeId(p).equals(t)) return p;
        String head = t.split("[,，]")[0].trim();
        for (Place p : places) if (p.name.equals(head) || p.nameE.equalsIgnoreCase(head)) return p;
        Place best = null;
        for (Place p : places) if (t.contains(p.name) && (best == null || p.name.length() > best.name.length())) best = p;
        if (best != null) return best;
        Matcher m = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*").matcher(t);
        if (m.matches()) {
            double a = Double.parseDouble(m.group(1)), b = Double.parseDouble(m.group(2));
            Place p = new Place();
            p.name = t;
            p.nameE = t;
            p.address = t;
            p.kind = "point";
            p.lat = Math.abs(a) > 90 ? b : a;
            p.lng = Math.abs(a) > 90 ? a : b;
            return p;
        }
        return null;
    }

    // ---------------------------------------------------------------- trip planning

    static class Step {
        boolean walk;
        String fromName, toName;
        LocalDateTime t0, t1;
        int meters;
        List<double[]> pts = new ArrayList<>();
        Route route;
        int dir, stops;
    }

    static class Plan {
        List<Step> steps = new ArrayList<>();
        LocalDateTime dep, arr;
        int fare;
        boolean walkOnly;

        int meters() {
            int m = 0;
            for (Step s : steps) m += s.meters;
            return m;
        }

        List<double[]> points() {
            List<double[]> all = new ArrayList<>();
            for (Step s : steps) all.addAll(s.pts);
            return all;
        }
    }

    static int walkMeters(double lat1, double lng1, double lat2, double lng2) {
        return (int) Math.round(dist(lat1, lng1, lat2, lng2) * ROAD_FACTOR);
    }

    static int walkMin(int meters) {
        return meters <= 30 ? 0 : (int) Math.ceil(meters / WALK_M_PER_MIN);
    }

    static Step walkStep(String fromName, double flat, double flng, String toName, double tlat, double tlng, LocalDateTime t0) {
        Step s = new Step();
        s.walk = true;
        s.fromName = fromName;
        s.toName = toName;
        s.meters = walkMeters(flat, flng, tlat, tlng);
        s.t0 = t0;
        s.t1 = t0.plusMinutes(walkMin(s.meters));
        s.pts.add(new double[]{flat, flng});
        s.pts.add(new double[]{tlat, tlng});
        return s;
    }

    /** Walk-only and one-bus plans from one point to another, leaving at start; at most five, earliest arrival first. */
    static List<Plan> plan(String fromName, double flat, double flng, String toName, double tlat, double tlng, LocalDateTime start) {
        List<Plan> plans = new ArrayList<>();
        if (walkMeters(flat, flng, tlat, tlng) <= WALK_ONLY_MAX) {
            Plan p = new Plan();
            p.walkOnly = true;
            p.steps.add(walkStep(fromName, flat, flng, toName, tlat, tlng, start));
            p.dep = start;
            p.arr = p.steps.get(0).t1;
            plans.add(p);
        }
        for (Route r : routes.values()) {
            for (int d = 1; d <= 2; d++) {
                List<StopRef> s = r.dirs[d];
                int bi = -1, ai = -1, best = Integer.MAX_VALUE;
                for (int i = 0; i < s.size(); i++) {
                    int wi = walkMeters(flat, flng, s.get(i).lat, s.get(i).lng);
                    if (wi > WALK_MAX) continue;
                    for (int j = i + 1; j < s.size(); j++) {
                        int wj = walkMeters(s.get(j).lat, s.get(j).lng, tlat, tlng);
                        if (wj > WALK_MAX) continue;
                        int cost = walkMin(wi) + (j - i) * r.minPerStop + walkMin(wj);
                        if (cost < best) { best = cost; bi = i; ai = j; }
                    }
                }
                if (bi < 0) continue;
                StopRef b = s.get(bi), a = s.get(ai);
                Step w1 = walkStep(fromName, flat, flng, b.place.name, b.lat, b.lng, start);
                LocalDateTime board = null;
                int trip = 0;
                for (int day = 0; day <= 1 && board == null; day++) {
                    LocalDate date = start.toLocalDate().plusDays(day);
                    List<Integer> deps = departures(r, d, date);
                    for (int k = 0; k < deps.size(); k++) {
                        LocalDateTime t = date.atStartOfDay().plusMinutes(deps.get(k) + (long) bi * r.minPerStop);
                        if (!t.isBefore(w1.t1)) { board = t; trip = k; break; }
                    }
                }
                if (board == null) continue;
                Plan p = new Plan();
                int walkFirst = walkMin(w1.meters);
                w1.t0 = board.minusMinutes(walkFirst);
                w1.t1 = board;
                if (w1.meters > 30) p.steps.add(w1);
                Step bus = new Step();
                bus.fromName = b.place.name;
                bus.toName = a.place.name;
                bus.route = r;
                bus.dir = d;
                bus.stops = ai - bi;
                bus.t0 = board;
                bus.t1 = board.plusMinutes((long) (ai - bi) * r.minPerStop);
                double m = 0;
                for (int k = bi; k <= ai; k++) {
                    bus.pts.add(new double[]{s.get(k).lat, s.get(k).lng});
                    if (k > bi) m += dist(s.get(k - 1).lat, s.get(k - 1).lng, s.get(k).lat, s.get(k).lng) * ROAD_FACTOR;
                }
                bus.meters = (int) Math.round(m);
                p.steps.add(bus);
                Step w2 = walkStep(a.place.name, a.lat, a.lng, toName, tlat, tlng, bus.t1);
                if (w2.meters > 30) p.steps.add(w2);
                p.dep = p.steps.get(0).t0;
                p.arr = p.steps.get(p.steps.size() - 1).t1;
                p.fare = fare(s, bi, ai);
                plans.add(p);
            }
        }
        if (!plans.isEmpty() && plans.get(0).walkOnly) {
            LocalDateTime walkArr = plans.get(0).arr;
            plans.removeIf(p -> !p.walkOnly && p.arr.isAfter(walkArr));
        }
        plans.sort(Comparator.comparing((Plan p) -> p.arr).thenComparing(p -> p.steps.size()));
        return plans.size() > 5 ? plans.subList(0, 5) : plans;
    }

    static String headsign(Route r, int d) {
        List<StopRef> s = r.dirs[d];
        return s.get(s.size() - 1).place.name;
    }

    static Reply directions(Map<String, String> q) {
        Place from = resolve(q.get("origin")), to = resolve(q.get("destination"));
        if (from == null || to == null)
            return json(obj("geocoded_waypoints", List.of(), "routes", List.of(), "status", "NOT_FOUND"));
        LocalDateTime start = now();
        String dt = q.get("departure_time");
        if (dt != null && dt.matches("\\d+")) start = LocalDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(dt)), ZONE);
        List<Object> out = new ArrayList<>();
        for (Plan p : plan(from.name, from.lat, from.lng, to.name, to.lat, to.lng, start)) {
            List<Object> steps = new ArrayList<>();
            for (Step s : p.steps) {
                Map<String, Object> st = obj("distance", distance(s.meters), "duration", duration(s.t0, s.t1),
                        "end_location", latLng(s.pts.get(s.pts.size() - 1)), "start_location", latLng(s.pts.get(0)),
                        "html_instructions", s.walk ? "步行到" + s.toName : "公車 往" + headsign(s.route, s.dir),
                        "polyline", obj("points", Polyline.encode(s.pts)), "travel_mode", s.walk ? "WALKING" : "TRANSIT");
                if (!s.walk) {
                    Map<String, Object> rj = routeJson(s.route);
                    st.put("transit_details", obj(
                            "arrival_stop", obj("location", latLng(s.pts.get(s.pts.size() - 1)), "name", s.toName),
                            "arrival_time", time(s.t1),
                            "departure_stop", obj("location", latLng(s.pts.get(0)), "name", s.fromName),
                            "departure_time", time(s.t0),
                            "headsign", headsign(s.route, s.dir), "num_stops", s.stops,
                            "line", obj("agencies", List.of(obj("name", "臺東市區公車", "url", "http://bus-api.example/")),
                                    "name", rj.get("ddes"), "short_name", s.route.name,
                                    "vehicle", obj("icon", BUS_ICON, "name", "公車", "type", "BUS"))));
                }
                steps.add(st);
            }
            Map<String, Object> leg = new LinkedHashMap<>();
            if (!p.walkOnly) {
                leg.put("arrival_time", time(p.arr));
                leg.put("departure_time", time(p.dep));
            }
            leg.putAll(obj("distance", distance(p.meters()), "duration", duration(p.dep, p.arr),
                    "end_address", to.name, "end_location", latLng(to.lat, to.lng),
                    "start_address", from.name, "start_location", latLng(from.lat, from.lng),
                    "steps", steps, "traffic_speed_entry", List.of(), "via_waypoint", List.of()));
            double[] nb = {-90, -180}, sb = {90, 180};
            for (double[] pt : p.points()) {
                nb[0] = Math.max(nb[0], pt[0]); nb[1] = Math.max(nb[1], pt[1]);
                sb[0] = Math.min(sb[0], pt[0]); sb[1] = Math.min(sb[1], pt[1]);
            }
            Map<String, Object> route = obj("bounds", obj("northeast", latLng(nb), "southwest", latLng(sb)),
                    "copyrights", "地圖資料 ©BusStubServer", "legs", List.of(leg),
                    "overview_polyline", obj("points", Polyline.encode(p.points())), "summary", "",
                    "warnings", List.of("大眾運輸路線規劃資料為模擬資料。"), "waypoint_order", List.of());
            if (!p.walkOnly) route.put("fare", obj("currency", "TWD", "text", "$" + p.fare, "value", p.fare));
            out.add(route);
        }
        return json(obj("geocoded_waypoints", List.of(obj("geocoder_status", "OK", "place_id", placeId(from)),
                obj("geocoder_status", "OK", "place_id", placeId(to))), "routes", out, "status", out.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    static Reply findPlan(Map<String, String> q) {
        Place from = point(q.get("from"), q.get("fy"), q.get("fx")), to = point(q.get("to"), q.get("ty"), q.get("tx"));
        if (from == null || to == null) return json(List.of());
        LocalDateTime start = dateTime(q.get("datetime") != null ? q.get("datetime") : q.get("etd"));
        List<Object> out = new ArrayList<>();
        for (Plan p : plan(from.name, from.lat, from.lng, to.name, to.lat, to.lng, start)) {
            List<Object> steps = new ArrayList<>();
            for (Step s : p.steps) {
                String msg = s.walk
                        ? "<p>步行至" + s.toName + "</p><p>約" + walkMin(s.meters) + "分鐘，" + s.meters + "公尺</p>"
                        : "<p>搭乘 " + s.route.name + " 路（往" + headsign(s.route, s.dir) + "）</p><p>" + hhmm(s.t0) + " "
                        + s.fromName + " 上車，" + hhmm(s.t1) + " " + s.toName + " 下車，共" + s.stops + "站</p>";
                steps.add(obj("travel_mode", s.walk ? "WALKING" : "BUS", "msg", msg, "polyline", Polyline.encode(s.pts),
                        "from", loc(s.fromName, s.pts.get(0))));
            }
            out.add(obj("departure_time", hhmm(p.dep), "arrival_time", hhmm(p.arr),
                    "duration", java.time.Duration.between(p.dep, p.arr).toMinutes() + "分", "fare", String.valueOf(p.fare),
                    "distance", Math.round(p.meters() / 100.0) / 10.0, "overview_polyline", Polyline.encode(p.points()),
                    "from", loc(from.name, new double[]{from.lat, from.lng}), "to", loc(to.name, new double[]{to.lat, to.lng}),
                    "steps", steps));
        }
        return json(out);
    }

    static Place point(String name, String lat, String lng) {
        try {
            Place p = new Place();
            p.lat = Double.parseDouble(lat);
            p.lng = Double.parseDouble(lng);
            p.name = name == null || name.isEmpty() ? lat + "," + lng : name;
            return p;
        } catch (Exception e) {
            return resolve(name);
        }
    }

    static LocalDateTime dateTime(String s) {
        if (s != null) {
            Matcher m = Pattern.compile("\\s*(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})[ T]+(\\d{1,2}):(\\d{1,2}).*").matcher(s);
            if (m.matches())
                return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))
                        .atStartOfDay().plusHours(Integer.parseInt(m.group(4))).plusMinutes(Integer.parseInt(m.group(5)));
        }
        return now();
    }

    static Map<String, Object> loc(String name, double[] pt) {
        return obj("name", name, "lat", String.valueOf(pt[0]), "lng", String.valueOf(pt[1]));
    }

    static Map<String, Object> latLng(double[] pt) {
        return latLng(pt[0], pt[1]);
    }

    static Map<String, Object> latLng(double lat, double lng) {
        return obj("lat", lat, "lng", lng);
    }

    static Map<String, Object> time(LocalDateTime t) {
        return obj("text", hhmm(t), "time_zone", ZONE.getId(), "value", t.atZone(ZONE).toEpochSecond());
    }

    static Map<String, Object> distance(int meters) {
        return obj("text", meters < 1000 ? meters + " 公尺" : String.format("%.1f 公里", meters / 1000.0), "value", meters);
    }

    static Map<String, Object> duration(LocalDateTime a, LocalDateTime b) {
        long min = java.time.Duration.between(a, b).toMinutes();
        return obj("text", min >= 60 ? min / 60 + " 小時 " + min % 60 + " 分鐘" : Math.max(1, min) + " 分鐘", "value", min * 60);
    }

    // ---------------------------------------------------------------- helpers

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    static double round6(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    static String hhmm(int minuteOfDay) {
        int m = ((minuteOfDay % 1440) + 1440) % 1440;
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    static String hhmm(LocalDateTime t) {
        return String.format("%02d:%02d", t.getHour(), t.getMinute());
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (Exception e) {
            return now().toLocalDate();
        }
    }

    static String md5(String s) throws Exception {
        byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : h) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> M(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> L(Object o) {
        return o == null ? List.of() : (List<Object>) o;
    }

    static String S(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int I(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : toInt(o);
    }

    static double D(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(S(o));
    }

    static int toInt(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(S(o).trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /** Google's encoded polyline format (precision 1e5). */
    static class Polyline {
        static String encode(List<double[]> pts) {
            StringBuilder sb = new StringBuilder();
            long plat = 0, plng = 0;
            for (double[] p : pts) {
                long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
                put(lat - plat, sb);
                put(lng - plng, sb);
                plat = lat;
                plng = lng;
            }
            return sb.toString();
        }

        static void put(long v, StringBuilder sb) {
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            sb.append((char) (v + 63));
        }
    }

    /** Minimal JSON: objects to LinkedHashMap, arrays to ArrayList, integers to Long, other numbers to Double. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            return v;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("JSON: unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON: bad value at " + st);
            if (n.matches("-?\\d+")) return Long.parseLong(n);
            return Double.parseDouble(n);
        }

        void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("JSON: expected " + c + " at " + i);
            i++;
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        static void write(Object o, StringBuilder sb) {
            if (o == null) sb.append("null");
            else if (o instanceof String) quote((String) o, sb);
            else if (o instanceof Boolean || o instanceof Integer || o instanceof Long) sb.append(o);
            else if (o instanceof Number) {
                double d = ((Number) o).doubleValue();
                sb.append(Double.isFinite(d) ? String.valueOf(d) : "null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object v : (List<?>) o) {
                    if (!first) sb.append(',');
                    first = false;
                    write(v, sb);
                }
                sb.append(']');
            } else quote(String.valueOf(o), sb);
        }

        static void quote(String v, StringBuilder sb) {
            sb.append('"');
            for (int k = 0; k < v.length(); k++) {
                char c = v.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
