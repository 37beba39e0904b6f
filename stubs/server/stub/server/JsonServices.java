/*
 * Static handlers that each turn a parsed Request into a Reply: JSON replies start from ok(),
 * which gives "rc" with c 0 and an empty p, and error() fills c and p instead, while register,
 * reportStat and upload answer with plain text. City lookups go through CityData.get(), which
 * gives null until the database file is found, so handlers answer with an error, an empty list or
 * not found. Mock values such as AQI, station counts, tide constants and the day's picture come
 * from WeatherMaker.rnd seeded by city id or day, so repeated calls for the same city and hour
 * give the same numbers. High and low waters come from sampling level() once a minute across the
 * day. Feedback lists, push terminals and validated device ids are the only state kept between
 * calls, in concurrent collections that reset() empties.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import stub.server.StandInServer.Reply;
import stub.server.StandInServer.Request;

/**
 * The stand-in's JSON and text services: location, city search and background, AQI detail,
 * tides, feedback (kept in memory), push terminals, the JS-bridge permission table, the alert
 * file, registration, device validation and the stats uploads. JSON replies carry
 * "rc":{"c":0,"p":""} (c != 0 with a message in p on errors), as MojiJsonHttpResponseHandler reads.
 */
final class JsonServices {

    private JsonServices() {
    }

    /** Feedback messages per user (uid, else device identifier). */
    private static final Map<String, List<JsonObject>> FEEDBACK = new ConcurrentHashMap<String, List<JsonObject>>();
    private static final AtomicLong FEEDBACK_ID = new AtomicLong(1000);
    /** Push terminals by client id: the params of their last sync. */
    static final Map<String, JsonObject> TERMINALS = new ConcurrentHashMap<String, JsonObject>();
    /** Device ids already validated. */
    private static final Set<String> IMEIS = ConcurrentHashMap.newKeySet();

    static void reset() {
        FEEDBACK.clear();
        TERMINALS.clear();
        IMEIS.clear();
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        rc.addProperty("p", "");
        o.add("rc", rc);
        return o;
    }

    static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        JsonObject rc = new JsonObject();
        rc.addProperty("c", code);
        rc.addProperty("p", message);
        o.add("rc", rc);
        return Reply.json(o);
    }

    static String lang(Request r) {
        return WeatherMaker.lang(StandInServer.str(r.common(), "language"));
    }

    static String t(String lang, String cn, String tw, String en) {
        return WeatherMaker.t(lang, cn, tw, en);
    }

    static int intParam(JsonObject params, String key) {
        try {
            return params.has(key) ? params.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static CityData.City city(int id) {
        CityData data = CityData.get();
        return data == null ? null : data.city(id);
    }

    // ------------------------------------------------------------------ registration and device

    /**
     * Register (form body from UrlUtil.buildRegisterUrl): "0\r\n<user code>\r\n", the code fixed by
     * the device Identifier; "1" with a message when the body names no device.
     */
    static Reply register(Request r) {
        Map<String, String> form = r.form();
        String identifier = form.get("Identifier");
        if (identifier == null || identifier.isEmpty()) {
            return Reply.text(200, "1\r\n\r\nno device identifier\r\n");
        }
        String code = form.get("UserID");
        if (code == null || code.isEmpty() || "0".equals(code)) {
            CRC32 crc = new CRC32();
            crc.update(identifier.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            code = String.valueOf(10000000 + crc.getValue() % 90000000L);
        }
        return Reply.text(200, "0\r\n" + code + "\r\n");
    }

    /** Stats report (form body from UrlUtil.buildStatUrl): "0" when it names a date, else "1". */
    static Reply reportStat(Request r) {
        String date = r.form().get("Date");
        return Reply.text(200, date != null && date.matches("\\d{8}") ? "0" : "1");
    }

    /** Multipart stats upload: "0" when the file part is there, else 400. */
    static Reply upload(Request r, String filePart) {
        for (StandInServer.Part p : r.parts()) {
            if (p.name.equals(filePart) && p.filename != null && p.data.length > 0) {
                return Reply.text(200, "0");
            }
        }
        return Reply.text(400, "no " + filePart + " part");
    }

    /** GET weather/shuMengValidImei: status 1 for a device seen the first time, 0 after. */
    static Reply validateImei(Request r) {
        String imei = r.query().get("imei");
        JsonObject o = ok();
        o.addProperty("status", imei != null && !imei.isEmpty() && IMEIS.add(imei) ? 1 : 0);
        return Reply.json(o);
    }

    /** Push terminal sync: kept by terminal id. */
    static Reply syncTerminal(Request r) {
        JsonObject params = r.params();
        String terminal = StandInServer.str(params, "terminal");
        if (terminal.isEmpty()) {
            return error(1, t(lang(r), "缺少终端号", "缺少終端號", "terminal missing"));
        }
        TERMINALS.put(terminal, params);
        return Reply.json(ok());
    }

    /** The dead ad-stat call: acknowledged. */
    static Reply adStat(Request r) {
        return Reply.json(ok());
    }

    // ------------------------------------------------------------------ location

    /**
     * Location query (a plain JSON body): a position (latitude/longitude or the CDMA cell's
     * cdma_latitude/cdma_longitude) gives the nearest city within 300 km; a place name
     * ("location") gives that city; otherwise rc.c = 2.
     */
    static Reply location(Request r) {
        JsonObject b = r.json();
        CityData data = CityData.get();
        if (b == null || data == null) {
            return error(2, "无法定位");
        }
        CityData.City found = null;
        double[] pos = position(b, "latitude", "longitude");
        if (pos == null) {
            pos = position(b, "cdma_latitude", "cdma_longitude");
        }
        if (pos != null) {
            found = data.nearest(pos[0], pos[1], 300);
            if (found == null) {
                return error(2, "所在位置附近没有可用的城市");
            }
        } else if (!StandInServer.str(b, "location").isEmpty()) {
            found = data.byName(StandInServer.str(b, "location"));
            if (found == null) {
                return error(2, "没有找到该城市");
            }
        }
        if (found == null) {
            return error(2, "无法根据基站信息定位");
        }
        JsonObject o = ok();
        JsonObject result = new JsonObject();
        result.addProperty("city_id", found.internalId);
        result.addProperty("city_name", found.nameCn);
        o.add("result", result);
        return Reply.json(o);
    }

    private static double[] position(JsonObject b, String latKey, String lonKey) {
        try {
            if (b.has(latKey) && b.has(lonKey)) {
                double lat = b.get(latKey).getAsDouble(), lon = b.get(lonKey).getAsDouble();
                if ((lat != 0 || lon != 0) && Math.abs(lat) <= 90 && Math.abs(lon) <= 180) {
                    return new double[]{lat, lon};
                }
            }
        } catch (RuntimeException e) {
            // not numbers: no position
        }
        return null;
    }

    // ------------------------------------------------------------------ city search

    /** City search over the database's names, pinyin and English names (at most 20 cities). */
    static Reply citySearch(Request r) {
        String lang = lang(r);
        String word = StandInServer.str(r.params(), "search_word");
        CityData data = CityData.get();
        JsonArray list = new JsonArray();
        if (data != null) {
            for (CityData.City c : data.search(word)) {
                if (list.size() >= 20) {
                    break;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", c.internalId);
                o.addProperty("name", c.name(lang));
                o.addProperty("pname", data.parentName(c, lang));
                o.addProperty("counname", t(lang, "中国", "中國", "China"));
                o.addProperty("localName", c.nameCn);
                o.addProperty("localPname", data.parentName(c, "CN"));
                o.addProperty("localCounname", "中国");
                JsonArray labels = new JsonArray();
                if (c.hot) {
                    labels.add(label("#FF6A00", t(lang, "热门", "熱門", "Popular")));
                }
                if (WeatherMaker.isPort(c.internalId)) {
                    labels.add(label("#1E90FF", t(lang, "潮汐", "潮汐", "Tides")));
                }
                o.add("city_lable", labels);
                list.add(o);
            }
        }
        JsonObject o = ok();
        o.add("city_list", list);
        return Reply.json(o);
    }

    private static JsonObject label(String color, String name) {
        JsonObject l = new JsonObject();
        l.addProperty("color", color);
        l.addProperty("name", name);
        return l;
    }

    static final String[][] SEASON_LINES = {
            {"隆冬时节，城市安静的清晨", "隆冬時節，城市安靜的清晨", "A quiet midwinter morning"},
            {"腊梅初放，年味渐浓", "臘梅初放，年味漸濃", "Wintersweet in bloom"},
            {"春风又绿江南岸", "春風又綠江南岸", "Spring wind on the river bank"},
            {"杏花春雨", "杏花春雨", "Apricot blossom in spring rain"},
            {"初夏的午后", "初夏的午後", "An early summer afternoon"},
            {"梅雨时节的街巷", "梅雨時節的街巷", "Lanes in the plum rains"},
            {"盛夏的晚霞", "盛夏的晚霞", "Midsummer sunset"},
            {"荷塘月色", "荷塘月色", "Moonlight on the lotus pond"},
            {"秋高气爽", "秋高氣爽", "Clear autumn skies"},
            {"层林尽染", "層林盡染", "Hills in autumn colours"},
            {"深秋的银杏大道", "深秋的銀杏大道", "Ginkgo avenue in late autumn"},
            {"初雪", "初雪", "First snow"}};
    static final String[] NICKS = {"云端漫步", "看天的人", "风的方向", "雨后彩虹", "晴空万里", "追光者"};

    /** The search page's picture of the day: a picture served by this server, its caption, photographer and text colour. */
    static Reply cityBackground(Request r) {
        String lang = lang(r);
        LocalDate today = WeatherMaker.localDate(System.currentTimeMillis());
        long day = today.toEpochDay();
        int picture = (int) (day % 100000);
        int nick = (int) (WeatherMaker.rnd(day, 60) * NICKS.length);
        String[] line = SEASON_LINES[today.getMonthValue() - 1];
        JsonObject o = ok();
        o.addProperty("picture_id", picture);
        o.addProperty("path", WeatherMaker.IMAGE_HOST + "/background/" + picture + ".png");
        o.addProperty("content", t(lang, line[0], line[1], line[2]));
        o.addProperty("sns_id", 100000 + nick);
        o.addProperty("nick", NICKS[nick]);
        o.addProperty("color", WeatherMaker.rnd(day, 61) < 0.5 ? "#FFFFFF" : "#333333");
        return Reply.json(o);
    }

    // ------------------------------------------------------------------ AQI detail

    static final String[][] STATIONS = {{"市监测站", "市監測站", "City station"}, {"开发区", "開發區", "Development zone"},
            {"高新区", "高新區", "Hi-tech park"}, {"体育中心", "體育中心", "Sports centre"}, {"植物园", "植物園", "Botanical garden"},
            {"火车站", "火車站", "Railway station"}, {"大学城", "大學城", "University town"}, {"湖滨", "湖濱", "Lakeside"}};

    /** AQI detail of a city for this hour: China's standard with stations (index 0) and the US standard (index 1). */
    static Reply aqiDetail(Request r) {
        String lang = lang(r);
        int id = intParam(r.params(), "cityId");
        CityData data = CityData.get();
        CityData.City c = city(id);
        if (c == null) {
            return error(1, t(lang, "没有该城市的空气质量数据", "沒有該城市的空氣質量數據", "No air quality data for this city"));
        }
        long hour = WeatherMaker.hourStart(System.currentTimeMillis());
        WeatherMaker.Air air = WeatherMaker.air(c, data, hour, 1);
        JsonArray result = new JsonArray();
        for (int index = 0; index <= 1; index++) {
            boolean china = index == 0;
            JsonObject item = new JsonObject();
            item.addProperty("index", index);
            item.addProperty("source", china ? t(lang, "中国环境监测总站", "中國環境監測總站", "China National Environmental Monitoring Centre")
                    : t(lang, "美国环保署标准", "美國環保署標準", "US EPA standard"));
            if (china) {
                JsonArray stations = new JsonArray();
                int count = 4 + (int) (WeatherMaker.rnd(id, 70) * 3);
                for (int s = 0; s < count; s++) {
                    String[] name = STATIONS[(int) ((s + WeatherMaker.rnd(id, 71) * STATIONS.length) % STATIONS.length)];
                    WeatherMaker.Air sa = WeatherMaker.air(c, data, hour, 0.8 + 0.4 * WeatherMaker.rnd(id, s, 72));
                    JsonObject st = new JsonObject();
                    st.addProperty("name", t(lang, name[0], name[1], name[2]));
                    st.addProperty("value", sa.aqi);
                    st.addProperty("level", WeatherMaker.aqiText(sa.level, lang));
                    st.addProperty("primary_pollutants", sa.primary);
                    st.addProperty("colour_level", sa.level);
                    stations.add(st);
                }
                item.add("point_aqi_list", stations);
            }
            JsonArray trend = new JsonArray();
            for (int h = 23; h >= 0; h--) {
                long t = hour - h * 3600000L;
                WeatherMaker.Air ha = WeatherMaker.air(c, data, t, 1);
                JsonObject p = new JsonObject();
                p.addProperty("value", china ? ha.aqi : ha.usAqi);
                p.addProperty("public_time", t);
                trend.add(p);
            }
            item.add("trend_hour", trend);
            int value = china ? air.aqi : air.usAqi;
            int level = WeatherMaker.aqiLevel(value);
            JsonObject cityAqi = new JsonObject();
            cityAqi.addProperty("value", value);
            cityAqi.addProperty("level", WeatherMaker.aqiText(level, lang));
            cityAqi.addProperty("public_time", hour);
            cityAqi.addProperty("tips", WeatherMaker.aqiTips(level, lang));
            cityAqi.addProperty("desc", WeatherMaker.aqiText(level, lang));
            cityAqi.addProperty("colour_level", level);
            JsonObject values = new JsonObject();
            values.addProperty("unitsStr", "μg/m³");
            values.addProperty("pm10", Math.round(air.pm10));
            values.addProperty("pm25", Math.round(air.pm25));
            values.addProperty("no2", Math.round(air.no2));
            values.addProperty("so2", Math.round(air.so2));
            values.addProperty("o3", Math.round(air.o3));
            values.addProperty("co", Math.round(air.co));
            cityAqi.add("aqi", values);
            item.add("city_aqi", cityAqi);
            result.add(item);
        }
        JsonObject o = ok();
        o.add("result", result);
        return Reply.json(o);
    }

    // ------------------------------------------------------------------ tides

    /** A tide station: mean level and harmonic amplitudes in cm, phases in degrees. */
    static final class Port {
        int id;
        String name;
        double mean, m2, s2, k1, gM2, gS2, gK1;
    }

    /** The stations of a port city (one or two), none for other cities. */
    static List<Port> ports(CityData.City c, String lang) {
        List<Port> ports = new ArrayList<Port>();
        if (!WeatherMaker.isPort(c.internalId)) {
            return ports;
        }
        int count = WeatherMaker.rnd(c.internalId, 80) < 0.4 ? 2 : 1;
        for (int i = 0; i < count; i++) {
            Port p = new Port();
            p.id = c.internalId * 10 + i + 1;
            p.name = c.name(lang) + (i == 0 ? t(lang, "港", "港", " Harbour") : t(lang, "外海", "外海", " Offshore"));
            p.m2 = 40 + 110 * WeatherMaker.rnd(p.id, 81);
            p.s2 = p.m2 * (0.3 + 0.15 * WeatherMaker.rnd(p.id, 82));
            p.k1 = p.m2 * (0.1 + 0.2 * WeatherMaker.rnd(p.id, 83));
            p.gM2 = 360 * WeatherMaker.rnd(p.id, 84);
            p.gS2 = p.gM2 + 20 + 30 * WeatherMaker.rnd(p.id, 85);
            p.gK1 = 360 * WeatherMaker.rnd(p.id, 86);
            p.mean = Math.round(p.m2 + p.s2 + p.k1 + 40 + 60 * WeatherMaker.rnd(p.id, 87));
            ports.add(p);
        }
        return ports;
    }

    /**
     * Sea level (cm above chart datum) at an instant: M2 follows the moon's hour angle, S2 the
     * sun's, so that spring tides come with new and full moon; K1 (sidereal) makes the day's two
     * tides unequal.
     */
    static double level(Port p, double lon, long t) {
        double hours = t / 3600000.0;
        double sunHourAngle = 15 * hours + lon;
        double elongation = 360 * WeatherMaker.moonAge(t) / WeatherMaker.SYNODIC_DAYS;
        double moonHourAngle = sunHourAngle - elongation;
        return p.mean + p.m2 * Math.cos(Math.toRadians(2 * moonHourAngle - p.gM2))
                + p.s2 * Math.cos(Math.toRadians(2 * sunHourAngle - p.gS2))
                + p.k1 * Math.cos(Math.toRadians(15.0410686 * hours + lon - p.gK1));
    }

    /** The day's high and low waters: {time ms, level cm, 1 high / 0 low}. */
    static List<long[]> extremes(Port p, double lon, LocalDate d) {
        List<long[]> list = new ArrayList<long[]>();
        long start = WeatherMaker.startOfDay(d), end = WeatherMaker.startOfDay(d.plusDays(1));
        double prev = level(p, lon, start - 60000L), cur = level(p, lon, start);
        for (long t = start; t < end; t += 60000L) {
            double next = level(p, lon, t + 60000L);
            if (cur > prev && cur >= next) {
                list.add(new long[]{t, Math.round(cur), 1});
            } else if (cur < prev && cur <= next) {
                list.add(new long[]{t, Math.round(cur), 0});
            }
            prev = cur;
            cur = next;
        }
        return list;
    }

    static LocalDate dateParam(JsonObject params) {
        try {
            String s = StandInServer.str(params, "date");
            if (!s.isEmpty()) {
                return LocalDate.parse(s.replace('/', '-'));
            }
        } catch (RuntimeException e) {
            // no date: today
        }
        return WeatherMaker.localDate(System.currentTimeMillis());
    }

    /** Tide brief: the first station's high and low waters for seven days from the date, keyed "yyyy-MM-dd". */
    static Reply tideBrief(Request r) {
        JsonObject params = r.params();
        CityData.City c = city(intParam(params, "cityId"));
        if (c == null) {
            return error(1, t(lang(r), "没有该城市", "沒有該城市", "Unknown city"));
        }
        List<Port> ports = ports(c, lang(r));
        double lon = WeatherMaker.lon(c, CityData.get());
        JsonObject ranges = new JsonObject();
        LocalDate from = dateParam(params);
        for (int i = 0; i < 7 && !ports.isEmpty(); i++) {
            LocalDate d = from.plusDays(i);
            Port p = ports.get(0);
            JsonObject day = new JsonObject();
            JsonObject port = new JsonObject();
            port.addProperty("baseline", p.mean / 100.0);
            port.addProperty("portId", p.id);
            day.add("port", port);
            JsonArray range = new JsonArray();
            for (long[] e : extremes(p, lon, d)) {
                JsonObject x = new JsonObject();
                x.addProperty("timestamp", e[0] / 1000);
                x.addProperty("date", d.toString());
                x.addProperty("level", e[1]);
                range.add(x);
            }
            day.addProperty("counts", range.size());
            day.add("range", range);
            ranges.add(d.toString(), day);
        }
        JsonObject o = ok();
        o.add("ranges", ranges);
        return Reply.json(o);
    }

    /** Tide detail of a date: the moon, and per station the 24 hourly levels and the high and low waters. */
    static Reply tideDetail(Request r) {
        String lang = lang(r);
        JsonObject params = r.params();
        CityData.City c = city(intParam(params, "cityId"));
        if (c == null) {
            return error(1, t(lang, "没有该城市", "沒有該城市", "Unknown city"));
        }
        CityData data = CityData.get();
        double lat = WeatherMaker.lat(c, data), lon = WeatherMaker.lon(c, data);
        LocalDate d = dateParam(params);
        JsonObject o = ok();
        o.add("moonInfo", moon(d, lat, lon));
        JsonArray details = new JsonArray();
        for (Port p : ports(c, lang)) {
            JsonObject detail = new JsonObject();
            JsonObject port = new JsonObject();
            port.addProperty("name", p.name);
            port.addProperty("seaLevel", String.format(t(lang, "平均海平面 %d厘米", "平均海平面 %d厘米", "Mean sea level %d cm"), Math.round(p.mean)));
            port.addProperty("baseline", p.mean / 100.0);
            detail.add("port", port);
            JsonArray hours = new JsonArray();
            for (int h = 0; h < 24; h++) {
                long t = WeatherMaker.at(d, h, 0);
                JsonObject x = new JsonObject();
                x.addProperty("hour", h);
                x.addProperty("level", Math.round(level(p, lon, t)));
                x.addProperty("timestamp", t / 1000);
                hours.add(x);
            }
            detail.add("tidehours", hours);
            JsonArray ranges = new JsonArray();
            for (long[] e : extremes(p, lon, d)) {
                JsonObject x = new JsonObject();
                x.addProperty("level", e[1]);
                x.addProperty("timestamp", e[0] / 1000);
                ranges.add(x);
            }
            detail.add("tideranges", ranges);
            details.add(detail);
        }
        o.add("details", details);
        return Reply.json(o);
    }

    /** The moon of a date: phase 1..8 and rise/set ("yyyy-MM-dd HH:mm:ss", "" when it doesn't rise or set that day). */
    static JsonObject moon(LocalDate d, double lat, double lon) {
        long noon = WeatherMaker.at(d, 12, 0) - Math.round((lon - 120) * 4 * 60000);
        double lunarDay = 24.84 * 3600000;
        long transit = noon + Math.round(WeatherMaker.moonAge(noon) / WeatherMaker.SYNODIC_DAYS * lunarDay);
        long start = WeatherMaker.startOfDay(d), end = WeatherMaker.startOfDay(d.plusDays(1));
        long halfArc = Math.round(6.2 * 3600000);
        String rise = "", set = "";
        for (int k = -2; k <= 1; k++) {
            long tr = transit + Math.round(k * lunarDay);
            if (tr - halfArc >= start && tr - halfArc < end) {
                rise = format(tr - halfArc);
            }
            if (tr + halfArc >= start && tr + halfArc < end) {
                set = format(tr + halfArc);
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("moonPhase", WeatherMaker.moonPhase(noon));
        m.addProperty("moonRise", rise);
        m.addProperty("moonSet", set);
        return m;
    }

    private static String format(long millis) {
        return WeatherMaker.zoned(millis).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ------------------------------------------------------------------ feedback

    private static String user(Request r) {
        JsonObject common = r.common();
        String uid = StandInServer.str(common, "uid");
        return uid.isEmpty() || "0".equals(uid) ? "device:" + StandInServer.str(common, "identifier") : uid;
    }

    private static List<JsonObject> messages(Request r) {
        return FEEDBACK.computeIfAbsent(user(r), k -> new ArrayList<JsonObject>());
    }

    private static JsonObject message(String from, String content, String replyType, long time) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(FEEDBACK_ID.incrementAndGet()));
        m.addProperty("create_time", time);
        m.addProperty("from_sns_id", from);
        m.addProperty("content", content);
        m.addProperty("send_status", 2);
        m.addProperty("reply_type", replyType);
        return m;
    }

    /** A new message from the user; the service side answers it at once. */
    static Reply feedbackNew(Request r) {
        String lang = lang(r);
        JsonObject params = r.params();
        String content = StandInServer.str(params, "content");
        if (content.trim().isEmpty()) {
            return error(1, t(lang, "内容不能为空", "內容不能為空", "The message is empty"));
        }
        JsonObject common = r.common();
        String from = StandInServer.str(common, "snsid");
        if (from.isEmpty() && !"0".equals(StandInServer.str(common, "uid"))) {
            from = StandInServer.str(common, "uid");
        }
        long now = System.currentTimeMillis();
        JsonObject mine = message(from, content, "0", now);
        String quote = content.length() > 20 ? content.substring(0, 20) + "…" : content;
        StringBuilder answer = new StringBuilder(String.format(t(lang,
                "您好，我是***。已收到您的反馈“%s”，我们会尽快处理。", "您好，我是***。已收到您的回饋「%s」，我們會盡快處理。",
                "Hello, this is ***. We have received your message \"%s\" and will look into it soon."), quote));
        CityData.City c = params.has("city_id") ? city(intParam(params, "city_id")) : null;
        if (c != null) {
            answer.append(String.format(t(lang, "（城市：%s）", "（城市：%s）", " (city: %s)"), c.name(lang)));
        }
        if (params.has("error_log") && !"null".equals(StandInServer.str(params, "error_log"))) {
            answer.append(String.format(t(lang, "错误日志已收到（%d字）。", "錯誤日誌已收到（%d字）。", " Error log received (%d chars)."),
                    StandInServer.str(params, "error_log").length()));
        }
        JsonObject reply = message(t(lang, "客服", "客服", "Support"), answer.toString(), "1", now);
        List<JsonObject> list = messages(r);
        synchronized (list) {
            list.add(mine);
            list.add(reply);
        }
        JsonObject o = ok();
        o.addProperty("id", mine.get("id").getAsString());
        return Reply.json(o);
    }

    /** A page of messages, oldest first: the newest page (page_past "0") or the page before page_cursor. */
    static Reply feedbackGet(Request r) {
        JsonObject params = r.params();
        int length = Math.max(1, intParam(params, "page_length") == 0 ? 15 : intParam(params, "page_length"));
        boolean past = "1".equals(StandInServer.str(params, "page_past"));
        long cursor = past ? parseLong(StandInServer.str(params, "page_cursor"), Long.MAX_VALUE) : Long.MAX_VALUE;
        List<JsonObject> page = new ArrayList<JsonObject>();
        List<JsonObject> list = messages(r);
        synchronized (list) {
            for (int i = list.size() - 1; i >= 0 && page.size() < length; i--) {
                if (list.get(i).get("id").getAsLong() < cursor) {
                    page.add(0, list.get(i));
                }
            }
        }
        return feedbackList(page);
    }

    /** Messages after last_id, oldest first. */
    static Reply feedbackUnread(Request r) {
        long last = parseLong(StandInServer.str(r.params(), "last_id"), 0);
        List<JsonObject> page = new ArrayList<JsonObject>();
        List<JsonObject> list = messages(r);
        synchronized (list) {
            for (JsonObject m : list) {
                if (m.get("id").getAsLong() > last) {
                    page.add(m);
                }
            }
        }
        return feedbackList(page);
    }

    private static Reply feedbackList(List<JsonObject> page) {
        JsonObject o = ok();
        o.addProperty("page_cursor", page.isEmpty() ? "" : page.get(0).get("id").getAsString());
        JsonArray array = new JsonArray();
        for (JsonObject m : page) {
            array.add(m);
        }
        o.add("list", array);
        return Reply.json(o);
    }

    private static long parseLong(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ------------------------------------------------------------------ JS bridge permissions

    static final String[] GROUPS = {"JsMojiBarStyle", "JsMojiBase", "JsMojiClearStorage", "JsMojiLocation", "JsMojiSecret",
            "JsMojiShare", "JsMojiShowPage", "JsMojiUser", "JsMojiWeather"};

    /**
     * Which bridge handlers a page's appId may use. The table: this server's own pages use all;
     * a weather partner the weather, location and share calls, with weather data encrypted
     * (JsMojiSecret); a share-only app the base, share and open-page calls; any other appId none.
     */
    static String[][] permissions(String appId) {
        if ("moji_h5".equals(appId)) {
            return new String[][]{{}, {"appUserId", "appMac", "appInformation"}, {"clearStorage"},
                    {"locationUser", "locationGps"}, {}, {"share"}, {"openPage"}, {"login"},
                    {"weatherNow", "weatherFuture", "weatherToday"}};
        } else if ("weather_partner".equals(appId)) {
            return new String[][]{{}, {"appInformation"}, {}, {"locationUser"},
                    {"weatherNow", "weatherFuture", "weatherToday"}, {"share"}, {}, {}, {"weatherNow", "weatherFuture", "weatherToday"}};
        } else if ("share_only".equals(appId)) {
            return new String[][]{{}, {"appInformation"}, {}, {}, {}, {"share"}, {"openPage"}, {}, {}};
        }
        return new String[][]{{}, {}, {}, {}, {}, {}, {}, {}, {}};
    }

    static Reply authByAppId(Request r) {
        String appId = StandInServer.str(r.params(), "appId");
        String[][] table = permissions(appId);
        JsonObject result = new JsonObject();
        for (int i = 0; i < GROUPS.length; i++) {
            JsonArray a = new JsonArray();
            for (String m : table[i]) {
                a.add(m);
            }
            result.add(GROUPS[i], a);
        }
        JsonObject o = ok();
        o.addProperty("appId", appId);
        o.add("result", result);
        return Reply.json(o);
    }

    // ------------------------------------------------------------------ alert file

    private static final Pattern FIRST_NUMBER = Pattern.compile("(\\d+)");

    /** The alert file a push names (data/xml/newalert/<file>): the warnings in force for the city the file name starts with. */
    static Reply alertFile(Request r) {
        String path = r.pathOnly();
        String file = path.substring(path.lastIndexOf('/') + 1);
        Matcher m = FIRST_NUMBER.matcher(file);
        CityData.City c = m.find() ? city(Integer.parseInt(m.group(1))) : null;
        if (c == null) {
            return Reply.notFound();
        }
        JsonArray alerts = new JsonArray();
        for (WeatherMaker.Alert a : WeatherMaker.alertsAt(c, CityData.get(), System.currentTimeMillis(), "CN")) {
            JsonObject x = new JsonObject();
            x.addProperty("info", a.info);
            x.addProperty("icon", a.icon());
            x.addProperty("pt", a.publishTime);
            x.addProperty("et", a.endTime);
            x.addProperty("desc", a.desc);
            x.addProperty("level", a.colour);
            alerts.add(x);
        }
        JsonObject o = new JsonObject();
        o.addProperty("city_id", c.internalId);
        o.add("alerts", alerts);
        return Reply.json(o);
    }
}
