package stub.server;

import com.dradenix.weather.bean.protobuf.MojiWeather;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for the app's servers: one HTTP server on 127.0.0.1:80 that answers every host the
 * app calls (stubs/hosts maps their names to 127.0.0.1) by the Host header and the path, computing
 * each reply from the request: weather from the city and the hour (WeatherMaker), location and
 * city search from the app's city database (CityData), AQI, tides, feedback, registration and the
 * rest as JsonServices says; images, silent voice clips and pages are made in code (Media).
 * Unknown paths answer 404. It records every request it receives (requests()) and has a few
 * switches for the error paths the app handles.
 */
public final class StandInServer {

    private static HttpServer server;

    private static final RequestLog LOG = new RequestLog();
    private static final Set<String> FAILING_HOSTS = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger WEATHER_RETRIES = new AtomicInteger();
    private static volatile boolean weatherUnparsable;

    private StandInServer() {
    }

    // ------------------------------------------------------------------ API for tests and the start command

    /**
     * Starts the server once per JVM on port 80 of the address the app's host names resolve to (stubs/hosts:
     * 127.0.0.1); later calls do nothing.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            InetAddress address = InetAddress.getByName("weather.weatherapp.example");
            HttpServer s = HttpServer.create(new InetSocketAddress(address, 80), 64);
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                private final AtomicInteger n = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-server-" + n.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            // e.g. a second copy of this class, loaded by another class loader, already serves
            throw new IllegalStateException("cannot listen on port 80 (already taken?)", e);
        }
    }

    /** Stops the server (start() may start it again). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Everything the server received, oldest first. */
    public static RequestLog requests() {
        return LOG;
    }

    /** Hosts that answer 500 to every request while listed (a live set: add, remove, clear). */
    public static Set<String> failingHosts() {
        return FAILING_HOSTS;
    }

    /** The next count weather replies ask the client to retry later (Detail.retry = 1). */
    public static void retryNextWeather(int count) {
        WEATHER_RETRIES.set(count);
    }

    /** While set, weather replies are bytes that don't parse as MojiWeather.Weather. */
    public static void setWeatherUnparsable(boolean unparsable) {
        weatherUnparsable = unparsable;
    }

    /** Clears the switches, the record and the state kept in memory (feedback, users, terminals). */
    public static void reset() {
        FAILING_HOSTS.clear();
        WEATHER_RETRIES.set(0);
        weatherUnparsable = false;
        LOG.clear();
        JsonServices.reset();
    }

    // ------------------------------------------------------------------ requests

    /** One request as received. */
    public static final class Request {
        public final String host;
        public final String method;
        /** Path and query, as sent. */
        public final String path;
        public final Map<String, String> headers;
        public final byte[] body;
        public final long time;

        Request(String host, String method, String path, Map<String, String> headers, byte[] body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.time = System.currentTimeMillis();
        }

        /** The path without the query. */
        public String pathOnly() {
            int q = path.indexOf('?');
            return q < 0 ? path : path.substring(0, q);
        }

        /** The query parameters, decoded. */
        public Map<String, String> query() {
            int q = path.indexOf('?');
            return q < 0 ? new LinkedHashMap<String, String>() : decodeForm(path.substring(q + 1));
        }

        public String header(String name) {
            String v = headers.get(name.toLowerCase(Locale.US));
            return v == null ? "" : v;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or null when it is not one. */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(text());
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The "params" of a {"common":..,"params":..} body (the whole object when there is none). */
        public JsonObject params() {
            JsonObject o = json();
            if (o == null) {
                return new JsonObject();
            }
            return o.has("params") && o.get("params").isJsonObject() ? o.getAsJsonObject("params") : o;
        }

        /** The "common" of a {"common":..,"params":..} body, or an empty object. */
        public JsonObject common() {
            JsonObject o = json();
            return o != null && o.has("common") && o.get("common").isJsonObject() ? o.getAsJsonObject("common") : new JsonObject();
        }

        /** A form-encoded body, decoded. */
        public Map<String, String> form() {
            return decodeForm(text());
        }

        /** The parts of a multipart/form-data body. */
        public List<Part> parts() {
            return Part.parse(header("Content-Type"), body);
        }

        @Override
        public String toString() {
            return method + " http://" + host + path + " (" + body.length + " bytes)";
        }
    }

    /** One part of a multipart body. */
    public static final class Part {
        public String name = "", filename, contentType = "";
        public byte[] data = new byte[0];

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        static List<Part> parse(String contentType, byte[] body) {
            List<Part> parts = new ArrayList<Part>();
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!contentType.toLowerCase(Locale.US).startsWith("multipart/") || !m.find()) {
                return parts;
            }
            byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                Part part = new Part();
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.US);
                    if (lower.startsWith("content-disposition:")) {
                        Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(line);
                        if (n.find()) {
                            part.name = n.group(1);
                        }
                        Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                        if (f.find()) {
                            part.filename = f.group(1);
                        }
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                int dataStart = headerEnd + 4, dataEnd = next - 2;
                if (dataEnd >= dataStart) {
                    part.data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                }
                parts.add(part);
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** The record of requests. */
    public static final class RequestLog {
        private final List<Request> list = new ArrayList<Request>();

        synchronized void add(Request r) {
            list.add(r);
        }

        /** A copy of all requests, oldest first. */
        public synchronized List<Request> all() {
            return new ArrayList<Request>(list);
        }

        /** Requests to a host whose path starts with pathPrefix (null matches any). */
        public synchronized List<Request> find(String host, String pathPrefix) {
            List<Request> found = new ArrayList<Request>();
            for (Request r : list) {
                if ((host == null || host.equals(r.host)) && (pathPrefix == null || r.path.startsWith(pathPrefix))) {
                    found.add(r);
                }
            }
            return found;
        }

        /** The latest such request, or null. */
        public synchronized Request last(String host, String pathPrefix) {
            List<Request> found = find(host, pathPrefix);
            return found.isEmpty() ? null : found.get(found.size() - 1);
        }

        public synchronized void clear() {
            list.clear();
        }
    }

    static Map<String, String> decodeForm(String s) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ replies

    /** A reply: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonObject o) {
            return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String s) {
            return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply png(byte[] b) {
            return new Reply(200, "image/png", b);
        }

        static Reply notFound() {
            return text(404, "not found");
        }
    }

    // ------------------------------------------------------------------ dispatch

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Request r = null;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.US).replaceFirst(":80$", "");
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(Locale.US), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            r = new Request(host, ex.getRequestMethod(), ex.getRequestURI().getRawPath()
                    + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()),
                    Collections.unmodifiableMap(headers), readAll(ex.getRequestBody()));
            LOG.add(r);
            reply = FAILING_HOSTS.contains(host) ? Reply.text(500, "server error (switched on by the test)") : route(r);
        } catch (Throwable e) {
            e.printStackTrace();
            reply = Reply.text(500, "server error: " + e);
        }
        byte[] body = reply.body;
        if (r != null && r.header("Accept-Encoding").contains("gzip") && reply.status == 200) {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(z);
            gz.write(body);
            gz.close();
            body = z.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static final Pattern CDN_WEATHER = Pattern.compile("/pb/([A-Za-z]+)/(-?\\d+)_2\\.xml");

    static Reply route(Request r) {
        String p = r.pathOnly();
        boolean post = "POST".equals(r.method);
        boolean get = "GET".equals(r.method) || "HEAD".equals(r.method);
        switch (r.host) {
            case "weather.weatherapp.example":
                if (post && p.equals("/weather/pb/detail")) return weather(r);
                if (post && p.equals("/aqi/json/detail")) return JsonServices.aqiDetail(r);
                if (post && p.equals("/tide/json/tidebrief")) return JsonServices.tideBrief(r);
                if (post && p.equals("/tide/json/tidedetail")) return JsonServices.tideDetail(r);
                break;
            case "api.weatherapp3.example":
                if (post && p.equals("/weather/pb/detail")) return weather(r);
                if (post && p.equals("/location/json/query")) return JsonServices.location(r);
                break;
            case "lbs.weatherapp.example":
                if (post && p.equals("/location/json/query")) return JsonServices.location(r);
                break;
            case "cdn.weather.example": {
                Matcher m = CDN_WEATHER.matcher(p);
                if (get && m.matches()) return backupWeather(r, m.group(1), Integer.parseInt(m.group(2)));
                break;
            }
            case "register.weatherapp2.example":
                if (post && p.equals("/")) return JsonServices.register(r);
                if (get && p.equals("/weather/shuMengValidImei")) return JsonServices.validateImei(r);
                break;
            case "rt.stat.weatherapp2.example":
                if (post && p.equals("/")) return JsonServices.reportStat(r);
                break;
            case "stats.example":
                if (post && p.equals("/MoUp")) return JsonServices.upload(r, "file");
                break;
            case "stat.example":
                if (post && p.equals("/aMoUp")) return JsonServices.upload(r, "statfile");
                break;
            case "ugc.weatherapp2.example":
                if (post && p.equals("/sns/json/weather/city/search")) return JsonServices.citySearch(r);
                if (post && p.equals("/sns/json/weather/city/get_background")) return JsonServices.cityBackground(r);
                if (post && p.equals("/sns/json/feedback/get")) return JsonServices.feedbackGet(r);
                if (post && p.equals("/sns/json/feedback/new_feedback")) return JsonServices.feedbackNew(r);
                if (post && p.equals("/sns/json/feedback/unread")) return JsonServices.feedbackUnread(r);
                break;
            case "pc.weatherapp.example":
                if (post && p.equals("/push/json/push/sync_terminal")) return JsonServices.syncTerminal(r);
                break;
            case "h5.weatherapp.example":
                if (post && p.equals("/index/appjs/authbyappid")) return JsonServices.authByAppId(r);
                break;
            case "api.weatherapp.example":
                if (post && p.equals("/assist/ad/moji/stat")) return JsonServices.adStat(r);
                break;
            case "cdn.weatherapp.example":
                if (get && p.startsWith("/data/xml/newalert/")) return JsonServices.alertFile(r);
                if (get && p.equals("/webpush/h5/app/position/position04.html")) return Pages.locationHelp();
                break;
            case "shop.example":
                if (get && p.equals("/myshop/index")) return Pages.shop(r);
                break;
            case "www.sharesite.example":
                if (get && p.equals("/images/share-logo.png")) return Reply.png(Media.png("share-logo", 120, 120));
                break;
            case "m.weatherapp.example":
                if (get) return Pages.page(r);
                break;
            case "img.weatherapp.example":
                if (get) return Pages.image(p);
                break;
            case "voice.weatherapp.example":
                if (get && p.startsWith("/voice/")) return voice(p.substring("/voice/".length()));
                break;
            default:
                break;
        }
        return Reply.notFound();
    }

    // ------------------------------------------------------------------ weather

    /** POST weather/pb/detail: {"city":[{"id","ts",..}],"fst","sst","tu","wu","lang"} (uuids in the query). */
    static Reply weather(Request r) {
        JsonObject body = r.json();
        CityData data = CityData.get();
        if (data == null) {
            return Reply.text(500, "no city database (src/main/res/raw/mojicity)");
        }
        if (body == null || !body.has("city") || !body.get("city").isJsonArray()) {
            return Reply.text(400, "bad weather request");
        }
        long now = System.currentTimeMillis();
        List<CityData.City> cities = new ArrayList<CityData.City>();
        JsonArray list = body.getAsJsonArray("city");
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            CityData.City city = data.city(c.has("id") ? c.get("id").getAsInt() : 0);
            if (city == null) {
                continue;
            }
            // data newer than the server's: the device's date is wrong
            if (c.has("ts") && c.get("ts").getAsLong() > now + 86400000L) {
                return Reply.text(423, "data date is ahead of the server");
            }
            cities.add(city);
        }
        if (cities.isEmpty()) {
            return Reply.notFound();
        }
        String lang = WeatherMaker.lang(str(body, "lang"));
        return weatherReply(WeatherMaker.weather(data, cities, num(body, "fst"), num(body, "sst"), lang, now), cities);
    }

    /** GET cdn.weather.example/pb/<LANG>/<id>_2.xml: the same protobuf for one city, no festivals or splash. */
    static Reply backupWeather(Request r, String lang, int id) {
        CityData data = CityData.get();
        CityData.City city = data == null ? null : data.city(id);
        if (city == null) {
            return Reply.notFound();
        }
        List<CityData.City> cities = Collections.singletonList(city);
        long now = System.currentTimeMillis();
        return weatherReply(WeatherMaker.weather(data, cities, Long.MAX_VALUE, Long.MAX_VALUE,
                WeatherMaker.lang(lang.toUpperCase(Locale.US)), now), cities);
    }

    private static Reply weatherReply(MojiWeather.Weather weather, List<CityData.City> cities) {
        if (weatherUnparsable) {
            // a length-delimited field that claims more bytes than follow
            return new Reply(200, "application/x-protobuf", new byte[]{0x0A, 0x7F, 0x08, 0x01});
        }
        if (WEATHER_RETRIES.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            weather = WeatherMaker.retry(cities);
        }
        return new Reply(200, "application/x-protobuf", weather.toByteArray());
    }

    static Reply voice(String name) {
        if (name.equals("VoiceRes.zip") || name.endsWith("/VoiceRes.zip")) {
            return new Reply(200, "application/zip", Media.voiceResZip(CityData.get()));
        }
        byte[] clip = Media.voiceClip(name, CityData.get());
        return clip == null ? Reply.notFound() : new Reply(200, "audio/mpeg", clip);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static long num(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
