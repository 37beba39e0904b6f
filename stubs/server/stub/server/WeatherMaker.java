package stub.server;

import com.dradenix.weather.bean.protobuf.MojiWeather;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the weather the stand-in serves, from the city (its id and latitude) and the time. Every
 * value is a function of the city, the day and the hour (a seeded hash gives the day-to-day
 * variation), so it stays the same within an hour and differs between cities and days; a
 * simple climate model (mean temperature and seasonal swing by latitude, rain more likely in
 * summer and in the south, a daily temperature curve between sunrise and mid-afternoon) keeps it
 * plausible. Units are those of MojiWeather.proto: degrees Celsius, m/s, Beaufort levels, hPa,
 * milliseconds; the app converts them itself.
 */
public final class WeatherMaker {

    /** All cities of the database are Chinese: one time zone. */
    public static final ZoneId TZ = ZoneId.of("Asia/Shanghai");
    public static final String TZ_ID = "Asia/Shanghai";

    public static final String PAGE_HOST = "http://m.weatherapp.example";
    public static final String IMAGE_HOST = "http://img.weatherapp.example";
    public static final String VOICE_BASE = "http://voice.weatherapp.example/voice/";

    /** City ids with tide data (the app's data/enumdata/TIDE_CITY_STAT). */
    static final int[] PORT_CITIES = {64, 379, 318, 292, 340, 1480, 1434, 109, 412, 352, 126, 1218, 485, 32, 502, 1604, 1364, 327};

    /** Cities with tail-number driving restrictions on weekdays. */
    static final String[] LIMIT_CITIES = {"北京", "天津"};

    private WeatherMaker() {
    }

    // ------------------------------------------------------------------ texts

    /** CN, HK, TW or EN; anything else is read as CN. */
    public static String lang(String lang) {
        if ("HK".equals(lang) || "TW".equals(lang) || "EN".equals(lang)) {
            return lang;
        }
        return "CN";
    }

    /** The text for the language: simplified Chinese, traditional (HK and TW) or English. */
    public static String t(String lang, String cn, String tw, String en) {
        return "EN".equals(lang) ? en : ("HK".equals(lang) || "TW".equals(lang)) ? tw : cn;
    }

    /** Weather codes served: the ones UiUtil.getWeatherIcon/getWeatherIconIndex map to icons and scenes. */
    static final int[] CODES = {0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 13, 14, 15, 16, 18, 29, 35, 45};
    static final String[][] CODE_TEXT = {
            {"晴", "晴", "Sunny"}, {"多云", "多雲", "Cloudy"}, {"阴", "陰", "Overcast"},
            {"阵雨", "陣雨", "Showers"}, {"雷阵雨", "雷陣雨", "Thundershowers"}, {"雨夹雪", "雨夾雪", "Sleet"},
            {"小雨", "小雨", "Light rain"}, {"中雨", "中雨", "Moderate rain"}, {"大雨", "大雨", "Heavy rain"},
            {"暴雨", "暴雨", "Rainstorm"}, {"阵雪", "陣雪", "Snow showers"}, {"小雪", "小雪", "Light snow"},
            {"中雪", "中雪", "Moderate snow"}, {"大雪", "大雪", "Heavy snow"}, {"雾", "霧", "Fog"},
            {"浮尘", "浮塵", "Dust"}, {"扬沙", "揚沙", "Blowing sand"}, {"霾", "霾", "Haze"}};

    public static String codeText(int code, String lang) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) {
                return t(lang, CODE_TEXT[i][0], CODE_TEXT[i][1], CODE_TEXT[i][2]);
            }
        }
        return "";
    }

    public static boolean isKnownCode(int code) {
        return !codeText(code, "CN").isEmpty();
    }

    /** Directions clockwise from north, as the app's trend_wind_1..8 strings (0°, 45°, ...). */
    static final String[][] WIND_DIR = {
            {"北风", "北風", "N"}, {"东北风", "東北風", "NE"}, {"东风", "東風", "E"}, {"东南风", "東南風", "SE"},
            {"南风", "南風", "S"}, {"西南风", "西南風", "SW"}, {"西风", "西風", "W"}, {"西北风", "西北風", "NW"}};

    public static String windDir(int dir, String lang) {
        return t(lang, WIND_DIR[dir][0], WIND_DIR[dir][1], WIND_DIR[dir][2]);
    }

    /** Middle of each Beaufort level's speed range, m/s. */
    static final double[] BEAUFORT_MS = {0.2, 0.9, 2.5, 4.4, 6.7, 9.4, 12.3, 15.5, 18.9, 22.6};

    static boolean isRain(int code) {
        return code == 3 || code == 4 || (code >= 7 && code <= 10);
    }

    static boolean isSnow(int code) {
        return code == 6 || (code >= 13 && code <= 16);
    }

    static boolean isPrecip(int code) {
        return isRain(code) || isSnow(code);
    }

    // ------------------------------------------------------------------ seeded variation

    /** A number in [0, 1) fixed by the keys (SplitMix64 over them). */
    public static double rnd(long... keys) {
        long h = 0x9E3779B97F4A7C15L;
        for (long k : keys) {
            h ^= k + 0x9E3779B97F4A7C15L + (h << 6) + (h >>> 2);
            h = mix(h);
        }
        return (mix(h) >>> 11) * 0x1.0p-53;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    // ------------------------------------------------------------------ places

    public static double lat(CityData.City c, CityData data) {
        if (c.hasPosition()) {
            return c.lat;
        }
        CityData.City p = data == null ? null : data.parent(c);
        return p != null && p.hasPosition() ? p.lat : 32.0;
    }

    public static double lon(CityData.City c, CityData data) {
        if (c.hasPosition()) {
            return c.lon;
        }
        CityData.City p = data == null ? null : data.parent(c);
        return p != null && p.hasPosition() ? p.lon : 114.0;
    }

    public static boolean isPort(int cityId) {
        for (int id : PORT_CITIES) {
            if (id == cityId) {
                return true;
            }
        }
        return false;
    }

    public static LocalDate localDate(long millis) {
        return Instant.ofEpochMilli(millis).atZone(TZ).toLocalDate();
    }

    public static long startOfDay(LocalDate d) {
        return d.atStartOfDay(TZ).toInstant().toEpochMilli();
    }

    public static long hourStart(long millis) {
        return millis - Math.floorMod(millis, 3600000L);
    }

    static long at(LocalDate d, int hour, int minute) {
        return LocalDateTime.of(d, java.time.LocalTime.of(hour, minute)).atZone(TZ).toInstant().toEpochMilli();
    }

    // ------------------------------------------------------------------ sun and moon

    /** Sunrise and sunset of a local date (NOAA's approximation), epoch ms. */
    public static long[] sun(LocalDate d, double lat, double lon) {
        double g = 2 * Math.PI / 365.0 * (d.getDayOfYear() - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = declination(d);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(Math.toRadians(lat)) * Math.cos(decl))
                - Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double ha = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHa))));
        long utcMidnight = d.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli();
        long rise = utcMidnight + Math.round((720 - 4 * (lon + ha) - eqTime) * 60000);
        long set = utcMidnight + Math.round((720 - 4 * (lon - ha) - eqTime) * 60000);
        return new long[]{rise, set};
    }

    /** Solar declination, radians. */
    static double declination(LocalDate d) {
        double g = 2 * Math.PI / 365.0 * (d.getDayOfYear() - 1);
        return 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
    }

    static final double SYNODIC_DAYS = 29.530588853;
    static final long NEW_MOON_2000 = Instant.parse("2000-01-06T18:14:00Z").toEpochMilli();

    /** Days since the last new moon. */
    public static double moonAge(long millis) {
        double days = (millis - NEW_MOON_2000) / 86400000.0;
        return days - Math.floor(days / SYNODIC_DAYS) * SYNODIC_DAYS;
    }

    /** 1 new moon, 2 waxing crescent, 3 first quarter, 4 waxing gibbous, 5 full, 6 waning gibbous, 7 last quarter, 8 waning crescent. */
    public static int moonPhase(long millis) {
        return 1 + (int) Math.floor(moonAge(millis) / SYNODIC_DAYS * 8 + 0.5) % 8;
    }

    // ------------------------------------------------------------------ the day's weather

    /** The weather of one city on one local date. */
    public static final class Day {
        public LocalDate date;
        public int high, low, dayCode, nightCode;
        public int dayWindDir, nightWindDir, dayWindLevel, nightWindLevel;
        public double dayWindSpeed, nightWindSpeed, meanTemp;
        public long sunrise, sunset;
        /** 0 (summer) .. 1 (winter). */
        public double winter;
    }

    public static Day day(CityData.City c, CityData data, LocalDate d) {
        double lat = Math.abs(lat(c, data));
        int id = c.internalId;
        long e = d.toEpochDay();
        double season = Math.cos(2 * Math.PI * (d.getDayOfYear() - 20) / 365.25);
        if (lat(c, data) < 0) {
            season = -season;
        }
        Day w = new Day();
        w.date = d;
        w.winter = (1 + season) / 2;
        double summer = 1 - w.winter;
        double mean = 23 - 0.6 * (lat - 23) - 0.03 * Math.pow(Math.max(0, lat - 35), 2);
        double amp = Math.max(4, 7.5 + 0.55 * (lat - 23));
        double noise = 0.5 * sym(id, e, 1) + 0.25 * sym(id, e - 1, 1) + 0.25 * sym(id, e + 1, 1);
        w.meanTemp = mean - amp * season + 3 * noise;

        // the day's sky
        double pRain = lat < 30 ? 0.22 + 0.25 * summer : 0.08 + 0.3 * summer;
        int doy = d.getDayOfYear();
        if (lat < 30 && doy >= 60 && doy <= 150) {
            pRain += 0.1;
        }
        double intensity = rnd(id, e, 3);
        if (rnd(id, e, 2) < pRain) {
            if (w.meanTemp <= -1) {
                w.dayCode = intensity < 0.3 ? 13 : intensity < 0.65 ? 14 : intensity < 0.9 ? 15 : 16;
            } else if (w.meanTemp <= 3) {
                w.dayCode = intensity < 0.5 ? 6 : 14;
            } else if (summer > 0.6 && intensity > 0.6) {
                w.dayCode = intensity > 0.97 ? 10 : 4;
            } else {
                w.dayCode = intensity < 0.3 ? 3 : intensity < 0.6 ? 7 : intensity < 0.85 ? 8 : intensity < 0.97 ? 9 : 10;
            }
        } else {
            double sky = rnd(id, e, 4);
            w.dayCode = sky < 0.4 ? 0 : sky < 0.75 ? 1 : 2;
            if (lat >= 32 && w.winter > 0.6 && sky >= 0.88) {
                w.dayCode = sky < 0.94 ? 18 : 45;
            } else if (lat >= 34 && doy >= 60 && doy <= 140 && rnd(id, e, 6) < 0.06) {
                w.dayCode = rnd(id, e, 7) < 0.5 ? 35 : 29;
            }
        }
        w.nightCode = nightCode(w.dayCode, rnd(id, e, 5));

        double range = w.dayCode == 0 ? 10 : w.dayCode == 1 ? 8 : w.dayCode == 2 ? 5
                : isPrecip(w.dayCode) ? 4 : (w.dayCode == 29 || w.dayCode == 35) ? 9 : 6;
        if (lat > 35) {
            range += 1;
        }
        w.high = (int) Math.round(w.meanTemp + range / 2);
        w.low = (int) Math.round(w.meanTemp - range / 2);

        // wind: northerlies in winter, southerlies in summer
        double r = rnd(id, e, 8);
        if (lat > 28 && w.winter > 0.65) {
            w.dayWindDir = new int[]{0, 7, 7, 1, 6}[(int) (r * 5)];
        } else if (summer > 0.65) {
            w.dayWindDir = new int[]{4, 3, 3, 5, 2}[(int) (r * 5)];
        } else {
            w.dayWindDir = (int) (r * 8);
        }
        w.nightWindDir = rnd(id, e, 9) < 0.6 ? w.dayWindDir : (w.dayWindDir + (rnd(id, e, 10) < 0.5 ? 1 : 7)) % 8;
        w.dayWindLevel = 1 + (int) (rnd(id, e, 11) * 3);
        if (w.dayCode == 4 || w.dayCode == 9 || w.dayCode == 10 || w.dayCode == 16) {
            w.dayWindLevel++;
        }
        if (w.dayCode == 29 || w.dayCode == 35) {
            w.dayWindLevel = 4 + (int) (rnd(id, e, 12) * 2);
        } else if (rnd(id, e, 13) < (lat >= 34 && doy >= 60 && doy <= 140 ? 0.08 : 0.03)) {
            w.dayWindLevel = 5 + (int) (rnd(id, e, 14) * 2);
        }
        w.nightWindLevel = Math.max(1, w.dayWindLevel - (rnd(id, e, 15) < 0.5 ? 1 : 0));
        w.dayWindSpeed = round1(BEAUFORT_MS[w.dayWindLevel] * (0.85 + 0.3 * rnd(id, e, 16)));
        w.nightWindSpeed = round1(BEAUFORT_MS[w.nightWindLevel] * (0.85 + 0.3 * rnd(id, e, 17)));

        long[] s = sun(d, lat(c, data), lon(c, data));
        w.sunrise = s[0];
        w.sunset = s[1];
        return w;
    }

    private static int nightCode(int dayCode, double r) {
        if (r < 0.6) {
            return dayCode;
        }
        switch (dayCode) {
            case 0: return 1;
            case 1: return r < 0.8 ? 0 : 2;
            case 2: return 1;
            case 4: return 3;
            case 8: return 7;
            case 9: return 8;
            case 10: return 9;
            case 3: return 2;
            case 7: return 2;
            case 13: return 1;
            case 15: return 14;
            case 16: return 15;
            case 18: return 2;
            case 29:
            case 35: return 1;
            default: return dayCode;
        }
    }

    private static double sym(long id, long e, long k) {
        return 2 * rnd(id, e, k) - 1;
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** Temperature at an instant: lowest at sunrise, highest at 14:00, cosine in between. */
    public static double tempAt(CityData.City c, CityData data, long t) {
        LocalDate d = localDate(t);
        Day w = day(c, data, d);
        long peak = at(d, 14, 0);
        if (t < w.sunrise) {
            Day prev = day(c, data, d.minusDays(1));
            return ease(prev.high, w.low, at(d.minusDays(1), 14, 0), w.sunrise, t);
        } else if (t < peak) {
            return ease(w.low, w.high, w.sunrise, peak, t);
        } else {
            Day next = day(c, data, d.plusDays(1));
            return ease(w.high, next.low, peak, next.sunrise, t);
        }
    }

    private static double ease(double a, double b, long t0, long t1, long t) {
        double x = Math.max(0, Math.min(1, (t - t0) / (double) (t1 - t0)));
        return a + (b - a) * (1 - Math.cos(Math.PI * x)) / 2;
    }

    /** The weather of the hour starting at hourStart: the day's or the night's, now and then lighter. */
    public static int codeAt(CityData.City c, CityData data, long hourStart) {
        long mid = hourStart + 1800000L;
        Day w = dayFor(c, data, mid);
        int code = isDaytime(w, mid) ? w.dayCode : w.nightCode;
        double r = rnd(c.internalId, hourStart / 3600000L, 50);
        if (r < 0.25) {
            switch (code) {
                case 4: return 3;
                case 8: return 7;
                case 9: return 8;
                case 10: return 9;
                case 15: return 14;
                case 16: return 15;
                case 7: return 2;
                case 0: return 1;
                case 2: return 1;
                default: return code;
            }
        }
        return code;
    }

    /** The day whose daytime or night covers an instant: before sunrise, the night of the day before. */
    static Day dayFor(CityData.City c, CityData data, long t) {
        LocalDate d = localDate(t);
        Day w = day(c, data, d);
        return t < w.sunrise ? day(c, data, d.minusDays(1)) : w;
    }

    static boolean isDaytime(Day w, long t) {
        return t >= w.sunrise && t < w.sunset;
    }

    public static int humidityAt(CityData.City c, CityData data, long hourStart) {
        Day w = day(c, data, localDate(hourStart));
        int code = codeAt(c, data, hourStart);
        double base = code == 0 ? 45 : code == 1 ? 58 : code == 2 ? 70 : isSnow(code) ? 82 : isRain(code) ? 88
                : code == 18 ? 95 : code == 45 ? 75 : 30;
        if (Math.abs(lat(c, data)) > 34 && w.winter > 0.5) {
            base -= 15;
        }
        int hour = Instant.ofEpochMilli(hourStart).atZone(TZ).getHour();
        base += 12 * Math.cos(2 * Math.PI * (hour - 4) / 24) + 8 * (rnd(c.internalId, hourStart / 3600000L, 51) - 0.5);
        return (int) Math.max(12, Math.min(99, Math.round(base)));
    }

    public static int pressureAt(CityData.City c, CityData data, long hourStart) {
        Day w = day(c, data, localDate(hourStart));
        double p = 1013 + 14 * w.winter * (Math.abs(lat(c, data)) > 30 ? 1 : 0.5) - (isPrecip(w.dayCode) ? 6 : 0)
                - 4 * (1 - w.winter) + 6 * (rnd(c.internalId, w.date.toEpochDay(), 52) - 0.5)
                + 2 * Math.sin(2 * Math.PI * (hourStart / 3600000L) / 12.0);
        return (int) Math.round(p);
    }

    /** The day's UV level, 1 (weakest) .. 5 (very strong), from the noon sun and the sky. */
    public static int uvLevel(CityData.City c, CityData data, Day w) {
        double elevation = 90 - Math.abs(lat(c, data) - Math.toDegrees(declination(w.date)));
        int uv = elevation > 70 ? 5 : elevation > 55 ? 4 : elevation > 40 ? 3 : elevation > 25 ? 2 : 1;
        if (w.dayCode == 1) {
            uv -= 1;
        } else if (w.dayCode != 0) {
            uv -= 2;
        }
        return Math.max(1, uv);
    }

    static final String[][] UV_TEXT = {{"最弱", "最弱", "Very weak"}, {"弱", "弱", "Weak"}, {"中等", "中等", "Moderate"},
            {"强", "強", "Strong"}, {"很强", "很強", "Very strong"}};

    // ------------------------------------------------------------------ air quality

    /** Concentrations of one hour: pm25, pm10, so2, no2, o3 (µg/m³) and co (mg/m³). */
    public static final class Air {
        public double pm25, pm10, so2, no2, o3, co;
        public int aqi, usAqi, level;
        public String primary = "";
    }

    public static Air air(CityData.City c, CityData data, long hourStart, double stationFactor) {
        Day w = day(c, data, localDate(hourStart));
        double lat = Math.abs(lat(c, data));
        double north = lat > 32 ? 1 : lat > 27 ? 0.6 : 0.35;
        long e = w.date.toEpochDay(), h = hourStart / 3600000L;
        int hour = Instant.ofEpochMilli(hourStart).atZone(TZ).getHour();
        double base = 12 + 55 * north * w.winter + 15 * north + 20 * rnd(c.internalId, e, 30);
        if (isPrecip(w.dayCode)) {
            base *= 0.55;
        } else if (w.dayCode == 18 || w.dayCode == 45) {
            base *= 2.2;
        }
        base *= 1.2 - 0.1 * w.dayWindLevel;
        Air a = new Air();
        a.pm25 = Math.max(3, base * (1 + 0.25 * Math.cos(2 * Math.PI * (hour - 22) / 24))
                * (0.9 + 0.2 * rnd(c.internalId, h, 31)) * stationFactor);
        a.pm10 = a.pm25 * 1.5 + 10 * rnd(c.internalId, h, 32) + (w.dayCode == 29 || w.dayCode == 35 ? 260 : 0);
        a.no2 = (15 + 25 * north + 12 * Math.cos(2 * Math.PI * (hour - 8) / 12)) * stationFactor;
        a.so2 = (4 + 20 * north * w.winter + 4 * rnd(c.internalId, h, 33)) * stationFactor;
        double sunny = w.dayCode == 0 ? 1 : w.dayCode == 1 ? 0.7 : 0.35;
        a.o3 = 20 + 130 * (1 - w.winter) * sunny * Math.max(0, Math.sin(Math.PI * (hour - 8) / 10.0)) * stationFactor;
        a.co = 0.4 + 0.8 * north * w.winter + 0.2 * rnd(c.internalId, h, 34);
        double[] iaqi = {
                iaqi(a.pm25, new double[]{0, 35, 75, 115, 150, 250, 350, 500}),
                iaqi(a.pm10, new double[]{0, 50, 150, 250, 350, 420, 500, 600}),
                iaqi(a.so2, new double[]{0, 50, 150, 475, 800, 1600, 2100, 2620}),
                iaqi(a.no2, new double[]{0, 40, 80, 180, 280, 565, 750, 940}),
                iaqi(a.o3, new double[]{0, 160, 200, 300, 400, 800, 1000, 1200}),
                iaqi(a.co, new double[]{0, 2, 4, 14, 24, 36, 48, 60})};
        String[] names = {"PM2.5", "PM10", "SO2", "NO2", "O3", "CO"};
        int top = 0;
        for (int i = 1; i < iaqi.length; i++) {
            if (iaqi[i] > iaqi[top]) {
                top = i;
            }
        }
        a.aqi = (int) Math.ceil(iaqi[top]);
        a.primary = a.aqi > 50 ? names[top] : "";
        a.usAqi = (int) Math.ceil(iaqi(a.pm25, new double[]{0, 12.0, 35.4, 55.4, 150.4, 250.4, 350.4, 500.4}));
        a.level = aqiLevel(a.aqi);
        return a;
    }

    /** Linear interpolation over the AQI breakpoints 0, 50, 100, 150, 200, 300, 400, 500. */
    private static double iaqi(double c, double[] bp) {
        double[] idx = {0, 50, 100, 150, 200, 300, 400, 500};
        for (int i = 1; i < bp.length; i++) {
            if (c <= bp[i]) {
                return idx[i - 1] + (idx[i] - idx[i - 1]) * (c - bp[i - 1]) / (bp[i] - bp[i - 1]);
            }
        }
        return 500;
    }

    /** 1 good .. 6 severely polluted. */
    public static int aqiLevel(int aqi) {
        return aqi <= 50 ? 1 : aqi <= 100 ? 2 : aqi <= 150 ? 3 : aqi <= 200 ? 4 : aqi <= 300 ? 5 : 6;
    }

    static final String[][] AQI_TEXT = {{"优", "優", "Good"}, {"良", "良", "Moderate"},
            {"轻度污染", "輕度污染", "Lightly polluted"}, {"中度污染", "中度污染", "Moderately polluted"},
            {"重度污染", "重度污染", "Heavily polluted"}, {"严重污染", "嚴重污染", "Severely polluted"}};
    static final String[][] AQI_TIPS = {
            {"空气很好，可以外出活动，呼吸新鲜空气", "空氣很好，可以外出活動，呼吸新鮮空氣", "The air is clean: a good time to be outdoors."},
            {"空气质量可以接受，极少数敏感人群应减少户外活动", "空氣質量可以接受，極少數敏感人群應減少戶外活動", "Acceptable; unusually sensitive people should limit outdoor exertion."},
            {"敏感人群应减少长时间、高强度的户外活动", "敏感人群應減少長時間、高強度的戶外活動", "Sensitive groups should cut down long or heavy outdoor exertion."},
            {"敏感人群应避免户外活动，一般人群减少户外运动", "敏感人群應避免戶外活動，一般人群減少戶外運動", "Sensitive groups should stay indoors; everyone else should limit outdoor exercise."},
            {"所有人群都应减少户外活动，外出请戴口罩", "所有人群都應減少戶外活動，外出請戴口罩", "Everyone should limit outdoor activity and wear a mask outside."},
            {"所有人群都应避免户外活动，关好门窗", "所有人群都應避免戶外活動，關好門窗", "Everyone should avoid outdoor activity and keep windows shut."}};

    public static String aqiText(int level, String lang) {
        String[] s = AQI_TEXT[Math.max(1, Math.min(6, level)) - 1];
        return t(lang, s[0], s[1], s[2]);
    }

    public static String aqiTips(int level, String lang) {
        String[] s = AQI_TIPS[Math.max(1, Math.min(6, level)) - 1];
        return t(lang, s[0], s[1], s[2]);
    }

    // ------------------------------------------------------------------ alerts

    /** One weather warning. icon = type * 10 + colour (1 blue, 2 yellow, 3 orange, 4 red), as the app's alertdef_<icon> art. */
    public static final class Alert {
        public int type, colour;
        public long publishTime, endTime;
        public String desc, info, publisher;

        public String icon() {
            return String.valueOf(type * 10 + colour);
        }
    }

    static final String[][] ALERT_TYPE = {null,
            {"台风", "颱風", "Typhoon"}, {"暴雨", "暴雨", "Rainstorm"}, {"暴雪", "暴雪", "Snowstorm"},
            {"寒潮", "寒潮", "Cold wave"}, {"大风", "大風", "Gale"}, {"沙尘暴", "沙塵暴", "Sandstorm"},
            {"高温", "高溫", "Heat"}, null, {"雷电", "雷電", "Lightning"}, null, null,
            {"大雾", "大霧", "Fog"}, {"霾", "霾", "Haze"}};
    static final String[][] ALERT_COLOUR = {null, {"蓝色", "藍色", "Blue"}, {"黄色", "黃色", "Yellow"},
            {"橙色", "橙色", "Orange"}, {"红色", "紅色", "Red"}};
    static final String[][] ALERT_REASON = {null,
            {"受台风影响，沿海将出现6级以上大风，请注意防范。", "受颱風影響，沿海將出現6級以上大風，請注意防範。", "A typhoon will bring gales of force 6 or more along the coast. Take precautions."},
            {"预计未来24小时内将出现强降雨，请注意防范。", "預計未來24小時內將出現強降雨，請注意防範。", "Heavy rain is expected within 24 hours. Take precautions."},
            {"预计未来24小时内将出现较大降雪，请注意交通安全。", "預計未來24小時內將出現較大降雪，請注意交通安全。", "Heavy snow is expected within 24 hours. Take care on the roads."},
            {"受冷空气影响，未来48小时气温将下降%d℃以上，请注意防寒保暖。", "受冷空氣影響，未來48小時氣溫將下降%d℃以上，請注意防寒保暖。", "Cold air will bring a drop of %d°C or more within 48 hours. Keep warm."},
            {"预计今天将出现%d级以上大风，请注意防范。", "預計今天將出現%d級以上大風，請注意防範。", "Winds of force %d or more are expected today. Take precautions."},
            {"预计今天将出现沙尘天气，能见度较低，请减少户外活动。", "預計今天將出現沙塵天氣，能見度較低，請減少戶外活動。", "Dust and sand are expected today with poor visibility. Limit outdoor activity."},
            {"预计今天最高气温将达%d℃，请注意防暑降温。", "預計今天最高氣溫將達%d℃，請注意防暑降溫。", "Today's high is expected to reach %d°C. Avoid the heat."},
            null,
            {"预计今天将出现雷电活动，请注意防范。", "預計今天將出現雷電活動，請注意防範。", "Thunderstorms with lightning are expected today. Take precautions."},
            null, null,
            {"预计未来12小时内将出现能见度低于500米的雾，请注意交通安全。", "預計未來12小時內將出現能見度低於500米的霧，請注意交通安全。", "Fog with visibility under 500 m is expected within 12 hours. Take care on the roads."},
            {"预计今天将出现霾，空气质量较差，请减少户外活动。", "預計今天將出現霾，空氣質量較差，請減少戶外活動。", "Haze is expected today with poor air. Limit outdoor activity."}};

    /** The warning a day's weather brings, if any (at most one a day). */
    public static Alert alertOf(CityData.City c, CityData data, LocalDate d, String lang) {
        Day w = day(c, data, d);
        Day next = day(c, data, d.plusDays(1));
        long e = d.toEpochDay();
        int id = c.internalId;
        int type = 0, colour = 0, arg = 0;
        if (w.high >= 35) {
            type = 7;
            colour = w.high >= 40 ? 4 : w.high >= 37 ? 3 : 2;
            arg = w.high;
        } else if (w.dayCode == 10) {
            type = 2;
            colour = 3;
        } else if (w.dayCode == 9 && rnd(id, e, 40) < 0.5) {
            type = 2;
            colour = 1;
        } else if (w.dayCode == 4 && rnd(id, e, 40) < 0.6) {
            type = 9;
            colour = 2;
        } else if (w.dayCode == 16 || (w.dayCode == 15 && rnd(id, e, 40) < 0.5)) {
            type = 3;
            colour = w.dayCode == 16 ? 3 : 1;
        } else if (w.dayCode == 18) {
            type = 12;
            colour = 2;
        } else if (w.dayCode == 45) {
            type = 13;
            colour = air(c, data, at(d, 12, 0), 1).aqi > 250 ? 3 : 2;
        } else if (w.dayCode == 35 || w.dayCode == 29) {
            type = 6;
            colour = 1;
        } else if (w.low - next.low >= 8) {
            type = 4;
            colour = w.low - next.low >= 10 ? 3 : 2;
            arg = w.low - next.low;
        } else if (w.dayWindLevel >= 6) {
            type = 5;
            colour = 2;
            arg = w.dayWindLevel;
        } else if (isPort(id) && w.winter < 0.3 && rnd(id, e, 41) < 0.05) {
            type = 1;
            colour = 1;
        }
        if (type == 0) {
            return null;
        }
        Alert a = new Alert();
        a.type = type;
        a.colour = colour;
        a.publishTime = at(d, 6, 0) + (long) (rnd(id, e, 42) * 90) * 60000L;
        a.endTime = a.publishTime + 24 * 3600000L;
        String typeText = t(lang, ALERT_TYPE[type][0], ALERT_TYPE[type][1], ALERT_TYPE[type][2]);
        String colourText = t(lang, ALERT_COLOUR[colour][0], ALERT_COLOUR[colour][1], ALERT_COLOUR[colour][2]);
        a.desc = "EN".equals(lang) ? colourText + " " + typeText + " Warning" : typeText + colourText + t(lang, "预警", "預警", "");
        String cityName = c.name(lang);
        a.publisher = t(lang, cityName + "气象台", cityName + "氣象台", cityName + " Meteorological Observatory");
        String when = Instant.ofEpochMilli(a.publishTime).atZone(TZ)
                .format(DateTimeFormatter.ofPattern("EN".equals(lang) ? "HH:mm 'on' MMM d" : "M月d日H时m分", java.util.Locale.US));
        String reason = String.format(t(lang, ALERT_REASON[type][0], ALERT_REASON[type][1], ALERT_REASON[type][2]), arg);
        a.info = "EN".equals(lang) ? a.publisher + " issued a " + a.desc + " at " + when + ": " + reason
                : a.publisher + when + t(lang, "发布", "發布", "") + a.desc + "：" + reason;
        return a;
    }

    /** The warnings in force at an instant (issued yesterday or today and not yet ended). */
    public static List<Alert> alertsAt(CityData.City c, CityData data, long now, String lang) {
        List<Alert> list = new ArrayList<Alert>();
        LocalDate today = localDate(now);
        for (LocalDate d : new LocalDate[]{today.minusDays(1), today}) {
            Alert a = alertOf(c, data, d, lang);
            if (a != null && a.publishTime <= now && now < a.endTime) {
                list.add(a);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ festivals and splash

    /** Fixed-date festivals: month, day, key, names and a line. */
    static final Object[][] FESTIVALS = {
            {1, 1, "newyear", "元旦", "元旦", "New Year's Day", "新年快乐！", "新年快樂！", "Happy New Year!"},
            {2, 14, "valentine", "情人节", "情人節", "Valentine's Day", "把好天气送给心爱的人", "把好天氣送給心愛的人", "Share the good weather with your love."},
            {3, 8, "women", "妇女节", "婦女節", "Women's Day", "祝节日快乐", "祝節日快樂", "Happy Women's Day!"},
            {3, 12, "arbor", "植树节", "植樹節", "Arbor Day", "种一棵树，添一片绿", "種一棵樹，添一片綠", "Plant a tree today."},
            {5, 1, "labour", "劳动节", "勞動節", "Labour Day", "出游前看看天气", "出遊前看看天氣", "Check the weather before you travel."},
            {5, 4, "youth", "青年节", "青年節", "Youth Day", "青春正当时", "青春正當時", "Happy Youth Day!"},
            {6, 1, "children", "儿童节", "兒童節", "Children's Day", "童心不老", "童心不老", "Happy Children's Day!"},
            {9, 10, "teachers", "教师节", "教師節", "Teachers' Day", "感谢老师", "感謝老師", "Thank a teacher today."},
            {10, 1, "national", "国庆节", "國慶節", "National Day", "假期出行注意天气变化", "假期出行注意天氣變化", "Mind the weather on your holiday trips."},
            {12, 24, "christmaseve", "平安夜", "平安夜", "Christmas Eve", "平安喜乐", "平安喜樂", "Peace and joy."},
            {12, 25, "christmas", "圣诞节", "聖誕節", "Christmas Day", "圣诞快乐！", "聖誕快樂！", "Merry Christmas!"}};

    /** Festival dates within days after from (inclusive), each as {festival row, date}. */
    static List<Object[]> festivalsAfter(LocalDate from, int days) {
        List<Object[]> list = new ArrayList<Object[]>();
        for (int i = 0; i <= days; i++) {
            LocalDate d = from.plusDays(i);
            for (Object[] f : FESTIVALS) {
                if ((Integer) f[0] == d.getMonthValue() && (Integer) f[1] == d.getDayOfMonth()) {
                    list.add(new Object[]{f, d});
                }
            }
        }
        return list;
    }

    /** The server's festival list version: the start of the month. */
    public static long festivalVersion(long now) {
        return startOfDay(localDate(now).withDayOfMonth(1));
    }

    /** The server's splash version: the start of the week (Monday). */
    public static long splashVersion(long now) {
        return startOfDay(localDate(now).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
    }

    public static long splashId(long version) {
        return version / (7 * 86400000L);
    }

    // ------------------------------------------------------------------ life indices

    /** The six indices of a day: type, kind code (the app shows kinds 7, 12, 17, 20, 21, 28), name, short text, detail. */
    public static List<String[]> indices(CityData.City c, CityData data, LocalDate d, String lang) {
        Day w = day(c, data, d);
        Day next = day(c, data, d.plusDays(1));
        List<String[]> list = new ArrayList<String[]>();
        int dress = dressLevel(w);
        String[][] dressText = {{"羽绒服", "羽絨服", "Down coat"}, {"棉衣", "棉衣", "Padded coat"}, {"毛衣", "毛衣", "Sweater"},
                {"夹克", "夾克", "Jacket"}, {"长袖", "長袖", "Long sleeves"}, {"短袖", "短袖", "T-shirt"}, {"炎热", "炎熱", "Hot"}};
        list.add(new String[]{"dress", "7", t(lang, "穿衣", "穿衣", "Clothing"), pick(dressText[dress], lang),
                String.format(t(lang, "气温%d～%d℃，建议穿%s。", "氣溫%d～%d℃，建議穿%s。", "%d to %d°C: %s recommended."),
                        w.low, w.high, pick(dressText[dress], lang))});
        int uv = uvLevel(c, data, w);
        list.add(new String[]{"uv", "12", t(lang, "紫外线", "紫外線", "UV"), pick(UV_TEXT[uv - 1], lang),
                uv >= 4 ? t(lang, "紫外线强，外出请涂防晒霜、戴遮阳帽。", "紫外線強，外出請塗防曬霜、戴遮陽帽。", "Strong UV: wear sunscreen and a hat.")
                        : t(lang, "紫外线不强，外出可适当防护。", "紫外線不強，外出可適當防護。", "Mild UV: light protection is enough.")});
        int swing = w.high - w.low;
        int cold = (swing >= 10 ? 1 : 0) + (w.low <= 0 ? 1 : 0) + (isPrecip(w.dayCode) ? 1 : 0);
        String[][] coldText = {{"少发", "少發", "Low"}, {"较易发", "較易發", "Moderate"}, {"易发", "易發", "High"}, {"极易发", "極易發", "Very high"}};
        list.add(new String[]{"cold", "17", t(lang, "感冒", "感冒", "Cold risk"), pick(coldText[cold], lang),
                cold == 0 ? t(lang, "天气舒适，不易感冒。", "天氣舒適，不易感冒。", "Comfortable weather; colds are unlikely.")
                        : t(lang, "气温变化较大，注意增减衣物，预防感冒。", "氣溫變化較大，注意增減衣物，預防感冒。", "Changing temperatures: dress in layers to avoid a cold.")});
        int wash = isPrecip(w.dayCode) ? 3 : isPrecip(next.dayCode) ? 2 : (w.dayCode == 29 || w.dayCode == 35) ? 2 : w.dayWindLevel >= 4 ? 1 : 0;
        String[][] fitText = {{"适宜", "適宜", "Suitable"}, {"较适宜", "較適宜", "Fairly suitable"}, {"较不宜", "較不宜", "Less suitable"}, {"不宜", "不宜", "Unsuitable"}};
        list.add(new String[]{"carwash", "20", t(lang, "洗车", "洗車", "Car wash"), pick(fitText[wash], lang),
                wash >= 2 ? t(lang, "未来有雨或沙尘，洗车后容易弄脏。", "未來有雨或沙塵，洗車後容易弄髒。", "Rain or dust is on the way; a clean car won't stay clean.")
                        : t(lang, "天气较好，适合洗车。", "天氣較好，適合洗車。", "Fine weather for washing the car.")});
        int aqiLevel = air(c, data, at(d, 12, 0), 1).level;
        int sport = isPrecip(w.dayCode) || aqiLevel >= 4 || w.high >= 35 || w.high <= -10 ? 3
                : aqiLevel == 3 || w.dayWindLevel >= 5 ? 2 : w.dayCode == 2 ? 1 : 0;
        list.add(new String[]{"sport", "21", t(lang, "运动", "運動", "Exercise"), pick(fitText[sport], lang),
                sport >= 2 ? t(lang, "天气或空气不佳，建议室内运动。", "天氣或空氣不佳，建議室內運動。", "Weather or air is poor: exercise indoors.")
                        : t(lang, "天气不错，适合户外运动。", "天氣不錯，適合戶外運動。", "Good weather for outdoor exercise.")});
        int fish = isPrecip(w.dayCode) || w.dayWindLevel >= 5 ? 3 : w.dayWindLevel >= 4 || w.high >= 33 ? 2 : w.dayCode == 0 ? 0 : 1;
        list.add(new String[]{"fishing", "28", t(lang, "钓鱼", "釣魚", "Fishing"), pick(fitText[fish], lang),
                fish >= 2 ? t(lang, "风大或有雨，不宜垂钓。", "風大或有雨，不宜垂釣。", "Windy or wet: not a day for fishing.")
                        : t(lang, "风力不大，适合垂钓。", "風力不大，適合垂釣。", "Light winds: good for fishing.")});
        return list;
    }

    /** 0 (down coat) .. 6 (hot), from the day's mean temperature. */
    static int dressLevel(Day w) {
        double feel = (w.high + w.low) / 2.0;
        return feel < -5 ? 0 : feel < 5 ? 1 : feel < 12 ? 2 : feel < 18 ? 3 : feel < 23 ? 4 : feel < 28 ? 5 : 6;
    }

    private static String pick(String[] s, String lang) {
        return t(lang, s[0], s[1], s[2]);
    }

    // ------------------------------------------------------------------ the reply

    /** Tail numbers restricted on a weekday in a limit city ("1,6" ...), or "" . */
    static String limitNumbers(CityData.City c, LocalDate d) {
        boolean limitCity = false;
        for (String n : LIMIT_CITIES) {
            limitCity |= n.equals(c.nameCn);
        }
        int dow = d.getDayOfWeek().getValue();
        if (!limitCity || dow > 5) {
            return "";
        }
        return dow + "," + (dow + 5) % 10;
    }

    static boolean isLimitCity(CityData.City c) {
        for (String n : LIMIT_CITIES) {
            if (n.equals(c.nameCn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reply to a weather request: one Detail per city; festivals when the client's festival
     * version (fst) is older than the server's, a splash when its splash version (sst) is.
     */
    public static MojiWeather.Weather weather(CityData data, List<CityData.City> cities, long fst, long sst, String lang, long now) {
        MojiWeather.Weather.Builder wb = MojiWeather.Weather.newBuilder();
        for (CityData.City c : cities) {
            wb.addDetail(detail(data, c, lang, now));
        }
        long festivalVersion = festivalVersion(now);
        if (fst < festivalVersion) {
            wb.setFestivalUpdateTime(festivalVersion);
            for (Object[] fd : festivalsAfter(localDate(now), 60)) {
                Object[] f = (Object[]) fd[0];
                LocalDate d = (LocalDate) fd[1];
                wb.addFestival(MojiWeather.Festival.newBuilder()
                        .setPush(0).setPushTitle(t(lang, (String) f[3], (String) f[4], (String) f[5]))
                        .setPushIcon(IMAGE_HOST + "/festival/" + f[2] + ".png")
                        .setDate(startOfDay(d)).setIcon(IMAGE_HOST + "/festival/" + f[2] + ".png")
                        .setName(t(lang, (String) f[3], (String) f[4], (String) f[5]))
                        .setContent(t(lang, (String) f[6], (String) f[7], (String) f[8]))
                        .setUrl(PAGE_HOST + "/festival/" + f[2] + ".html?lang=" + lang)
                        .setShow(1).setType(1));
            }
        }
        long splashVersion = splashVersion(now);
        if (sst < splashVersion) {
            long id = splashId(splashVersion);
            wb.setSplashUpdateTime(splashVersion).setSplashForceUpdate(0);
            wb.addSplash(MojiWeather.Splash.newBuilder()
                    .setName(t(lang, "一周天气", "一週天氣", "The week's weather")).setId(id)
                    .setUrl(PAGE_HOST + "/splash/" + id + ".html?lang=" + lang)
                    .setTimeStart(splashVersion).setTimeEnd(splashVersion + 7 * 86400000L - 1)
                    .setDuration(3000).setCallback("").setImgcallback("")
                    .setImage(MojiWeather.SplashImage.newBuilder().setImage(IMAGE_HOST + "/splash/" + id + ".png")
                            .setWidth(Media.SPLASH_W).setHeight(Media.SPLASH_H).setRatio(80))
                    .setShowTimes(3).setPriority(1).setType(1));
        }
        return wb.build();
    }

    /** A reply asking the client to come back later (Detail.retry = 1). */
    public static MojiWeather.Weather retry(List<CityData.City> cities) {
        MojiWeather.Weather.Builder wb = MojiWeather.Weather.newBuilder();
        for (CityData.City c : cities) {
            wb.addDetail(MojiWeather.Detail.newBuilder().setRetry(1).setCityId(c.internalId));
        }
        return wb.build();
    }

    static MojiWeather.Detail detail(CityData data, CityData.City c, String lang, long now) {
        long hour = hourStart(now);
        LocalDate today = localDate(now);
        Day w = day(c, data, today);
        int code = codeAt(c, data, hour);
        int temp = (int) Math.round(tempAt(c, data, hour));
        Day current = dayFor(c, data, hour + 1800000L);
        boolean daytime = isDaytime(current, hour + 1800000L);
        int windDir = daytime ? current.dayWindDir : current.nightWindDir;
        int windLevel = daytime ? current.dayWindLevel : current.nightWindLevel;
        int humidity = humidityAt(c, data, hour);
        List<Alert> alerts = alertsAt(c, data, now, lang);
        String name = c.name(lang);

        MojiWeather.Main.Builder main = MojiWeather.Main.newBuilder()
                .setCityId(c.internalId).setCityName(name).setTimezone(TZ_ID)
                .setTimestamp(hour).setUpdateTime(hour)
                .setWeatherId(code).setWeatherDesc(codeText(code, lang))
                .setTemp(temp).setHighTemp(w.high).setLowTemp(w.low)
                .setHumidity(humidity)
                .setRealFeel((int) Math.round(temp + (temp >= 26 ? (humidity - 40) / 8.0 : 0) - windLevel * (temp <= 12 ? 0.9 : 0.3)))
                .setPressure(pressureAt(c, data, hour))
                .setUv(pick(UV_TEXT[uvLevel(c, data, w) - 1], lang))
                .setWindDir(windDir(windDir, lang)).setWindLevel(String.valueOf(windLevel))
                .setWindSpeed(daytime ? current.dayWindSpeed : current.nightWindSpeed)
                .setSunrise(w.sunrise).setSunset(w.sunset)
                .setTips(tips(w, lang))
                .setSpecial(!alerts.isEmpty() || code == 4 || code == 9 || code == 10 || code == 16 || code == 18 || code == 45 || code == 35)
                .setIsPort(isPort(c.internalId) ? 1 : 0);
        if (isLimitCity(c) && limitNumbers(c, today).isEmpty()) {
            main.setLimit("1");
        }

        MojiWeather.Detail.Builder db = MojiWeather.Detail.newBuilder()
                .setCityId(c.internalId).setCityName(name).setMain(main);
        for (int i = -1; i <= 5; i++) {
            db.addTrend(dayMessage(data, c, today.plusDays(i), lang, false));
            db.addDay(dayMessage(data, c, today.plusDays(i), lang, true));
        }
        for (int i = 0; i < 24; i++) {
            long h = hour + i * 3600000L;
            Day hw = dayFor(c, data, h + 1800000L);
            boolean dayHour = isDaytime(hw, h + 1800000L);
            int lv = dayHour ? hw.dayWindLevel : hw.nightWindLevel;
            int hc = codeAt(c, data, h);
            db.addHour(MojiWeather.Hour.newBuilder().setTime(h)
                    .setTemp((int) Math.round(tempAt(c, data, h)))
                    .setWeatherId(hc).setWeatherDesc(codeText(hc, lang))
                    .setWindDir(windDir(dayHour ? hw.dayWindDir : hw.nightWindDir, lang))
                    .setWindLevel(String.valueOf(lv)).setWindSpeed(dayHour ? hw.dayWindSpeed : hw.nightWindSpeed));
        }
        for (String[] idx : indices(c, data, today, lang)) {
            String page = PAGE_HOST + "/index/" + idx[0] + "?cityid=" + c.internalId + "&lang=" + lang;
            db.addIndex(MojiWeather.Index.newBuilder().setType(idx[0]).setLevel(Integer.parseInt(idx[1]))
                    .setName(idx[2]).setDesc(idx[3]).setDetail(idx[4]).setUrl(page).setWapUrl(page + "&appshare=1")
                    .setImgUrl(IMAGE_HOST + "/index/" + idx[0] + "_big.png")
                    .setIconUrl(IMAGE_HOST + "/index/" + idx[0] + ".png"));
        }
        for (Alert a : alerts) {
            db.addAlert(MojiWeather.Alert.newBuilder().setInfo(a.info).setIcon(a.icon())
                    .setPublishTime(a.publishTime).setEndTime(a.endTime).setDesc(a.desc)
                    .setLevel(a.colour).setPublisher(a.publisher));
        }
        for (Object[] fd : festivalsAfter(today, 15)) {
            Object[] f = (Object[]) fd[0];
            db.addFestivalInfo(MojiWeather.FestivalInfo.newBuilder()
                    .setName(t(lang, (String) f[3], (String) f[4], (String) f[5]))
                    .setTime(startOfDay((LocalDate) fd[1]))
                    .setUrl(PAGE_HOST + "/festival/" + f[2] + ".html?lang=" + lang)
                    .setContent(t(lang, (String) f[6], (String) f[7], (String) f[8])));
        }
        Air air = air(c, data, hour, 1);
        db.setAqi(MojiWeather.Aqi.newBuilder().setCityId(c.internalId).setCityName(name)
                .setValue(air.aqi).setLevel(String.valueOf(air.level)).setDesc(aqiText(air.level, lang))
                .setGrade(aqiText(air.level, lang))
                .setPm25((int) Math.round(air.pm25)).setPm10((int) Math.round(air.pm10))
                .setSo2((int) Math.round(air.so2)).setCo((int) Math.round(air.co))
                .setNo2((int) Math.round(air.no2)).setO3((int) Math.round(air.o3))
                .setPrimaryPollutant(air.primary).setPublishTime(hour)
                .setContent(aqiTips(air.level, lang)).setNeedPopup(air.level >= 4)
                .setColourLevel(air.level).setSource(t(lang, "中国环境监测总站", "中國環境監測總站", "China National Environmental Monitoring Centre")));
        db.setVoice(voice(c, w, code, temp, windDir, windLevel, lang));
        db.addDomain(VOICE_BASE);
        return db.build();
    }

    static MojiWeather.Day.Builder dayMessage(CityData data, CityData.City c, LocalDate d, String lang, boolean detail) {
        Day w = day(c, data, d);
        Air air = air(c, data, at(d, 12, 0), 1);
        MojiWeather.Day.Builder b = MojiWeather.Day.newBuilder().setDate(startOfDay(d))
                .setHighTemp(w.high).setLowTemp(w.low)
                .setDayWeatherId(w.dayCode).setNightWeatherId(w.nightCode)
                .setDayWeatherDesc(codeText(w.dayCode, lang)).setNightWeatherDesc(codeText(w.nightCode, lang))
                .setDayWindDir(windDir(w.dayWindDir, lang)).setNightWindDir(windDir(w.nightWindDir, lang))
                .setDayWindLevel(String.valueOf(w.dayWindLevel)).setNightWindLevel(String.valueOf(w.nightWindLevel))
                .setDayWindSpeed(w.dayWindSpeed).setNightWindSpeed(w.nightWindSpeed)
                .setSunrise(w.sunrise).setSunset(w.sunset)
                .setAqiDesc(aqiText(air.level, lang)).setAqiLevel(air.level).setAqiValue(air.aqi);
        if (detail) {
            String tail = limitNumbers(c, d);
            if (!tail.isEmpty()) {
                b.setLimitTn(tail).setCarLimit(tail.replace(",", t(lang, "和", "和", " & ")));
            }
            String[] dress = indices(c, data, d, lang).get(0);
            MojiWeather.Dress.Builder dressB = MojiWeather.Dress.newBuilder()
                    .setTitle(t(lang, "今日穿衣：", "今日穿衣：", "What to wear: ") + dress[3]);
            for (int i = 1; i <= 2; i++) {
                dressB.addItem(MojiWeather.DressItem.newBuilder()
                        .setImageUrl(IMAGE_HOST + "/dress/" + dressLevel(w) + "_" + i + ".png")
                        .setWapUrl(PAGE_HOST + "/dress/" + c.internalId + "/" + d + ".html?lang=" + lang + "&n=" + i));
            }
            b.setDress(dressB);
        }
        return b;
    }

    static String tips(Day w, String lang) {
        String first;
        if (isSnow(w.dayCode)) {
            first = t(lang, "今天有雪，路面湿滑，注意出行安全", "今天有雪，路面濕滑，注意出行安全", "Snow today: roads are slippery, travel with care");
        } else if (isRain(w.dayCode)) {
            first = t(lang, "今天有雨，出门记得带伞", "今天有雨，出門記得帶傘", "Rain today: take an umbrella");
        } else if (w.dayCode == 18 || w.dayCode == 45) {
            first = t(lang, "能见度低，驾车注意安全", "能見度低，駕車注意安全", "Low visibility: drive carefully");
        } else if (w.dayCode == 29 || w.dayCode == 35) {
            first = t(lang, "有沙尘，外出戴好口罩", "有沙塵，外出戴好口罩", "Dust in the air: wear a mask outside");
        } else if (w.high >= 30) {
            first = t(lang, "天气炎热，注意防晒补水", "天氣炎熱，注意防曬補水", "Hot today: stay in the shade and drink water");
        } else if (w.dayCode == 0) {
            first = t(lang, "天气不错，适合出门走走", "天氣不錯，適合出門走走", "A fine day for a walk");
        } else {
            first = t(lang, "云量较多，体感舒适", "雲量較多，體感舒適", "Clouds today, comfortable outside");
        }
        String second;
        if (w.high - w.low >= 10) {
            second = t(lang, "昼夜温差大，注意增减衣物", "晝夜溫差大，注意增減衣物", "Big day-night difference: dress in layers");
        } else if (w.low <= 0) {
            second = t(lang, "天气寒冷，注意保暖", "天氣寒冷，注意保暖", "Cold: keep warm");
        } else {
            second = String.format(t(lang, "今日最高%d℃，最低%d℃", "今日最高%d℃，最低%d℃", "High %d°C, low %d°C today"), w.high, w.low);
        }
        return first + "||" + second;
    }

    // ------------------------------------------------------------------ voice

    /** The clip language suffix VoiceContentMgr uses: zh, hk or tw (English has no voice of its own). */
    static String voiceSuffix(String lang) {
        return "HK".equals(lang) ? "hk" : "TW".equals(lang) ? "tw" : "zh";
    }

    static MojiWeather.VoiceInfo voice(CityData.City c, Day w, int code, int temp, int windDir, int windLevel, String lang) {
        String s = "_" + voiceSuffix(lang) + "_1.mp3";
        StringBuilder seq = new StringBuilder();
        seq.append("{bless}").append(s)
                .append(",#now").append(s).append(";{time}#")
                .append(",city_").append(c.internalId).append(s)
                .append(",today").append(s)
                .append(",weather_").append(w.dayCode).append(s)
                .append(",temp").append(s);
        appendNumber(seq, w.low, s);
        seq.append(",to").append(s);
        appendNumber(seq, w.high, s);
        seq.append(",degree").append(s)
                .append(",wind_").append(windDir).append(s)
                .append(",level_").append(windLevel).append(s);
        String family = isSnow(code) ? "snow" : isRain(code) ? "rain" : (code == 18 || code == 45) ? "fog" : code == 0 ? "sunny" : "cloudy";
        return MojiWeather.VoiceInfo.newBuilder().setDomain("x0").setSequence(seq.toString())
                .setBackground("bg_" + family + "_1.mp3").build();
    }

    private static void appendNumber(StringBuilder seq, int n, String s) {
        if (n < 0) {
            seq.append(",minus").append(s);
        }
        seq.append(',').append(Math.abs(n)).append(s);
    }

    /** A date as the pages show it. */
    static String dateText(LocalDate d, String lang) {
        return "EN".equals(lang) ? d.format(DateTimeFormatter.ofPattern("EEE, MMM d", java.util.Locale.US))
                : d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
    }

    static ZonedDateTime zoned(long millis) {
        return Instant.ofEpochMilli(millis).atZone(TZ);
    }
}
