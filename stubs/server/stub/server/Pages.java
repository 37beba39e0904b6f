package stub.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StandInServer.Reply;
import stub.server.StandInServer.Request;

/**
 * The pages and images the weather reply links to (m.weatherapp.example, img.weatherapp.example),
 * plus the app's location help page and the shop page. Pages are made from the city and the date
 * the link names; unknown names answer 404.
 */
final class Pages {

    private Pages() {
    }

    private static final Pattern INDEX = Pattern.compile("/index/([a-z]+)");
    private static final Pattern FESTIVAL = Pattern.compile("/festival/([a-z]+)\\.html");
    private static final Pattern SPLASH = Pattern.compile("/splash/(\\d+)\\.html");
    private static final Pattern DRESS = Pattern.compile("/dress/(\\d+)/(\\d{4}-\\d{2}-\\d{2})\\.html");
    private static final Pattern APP = Pattern.compile("/app/([a-z0-9_]+)\\.apk");

    static Reply page(Request r) {
        String p = r.pathOnly();
        Map<String, String> q = r.query();
        String lang = WeatherMaker.lang(q.get("lang"));
        CityData data = CityData.get();
        Matcher m = INDEX.matcher(p);
        if (m.matches() && data != null && q.containsKey("cityid")) {
            CityData.City c = data.city(parseInt(q.get("cityid")));
            if (c == null) {
                return Reply.notFound();
            }
            LocalDate today = WeatherMaker.localDate(System.currentTimeMillis());
            for (String[] idx : WeatherMaker.indices(c, data, today, lang)) {
                if (idx[0].equals(m.group(1))) {
                    String image = WeatherMaker.IMAGE_HOST + "/index/" + idx[0];
                    return Reply.html(shareable(Media.html(c.name(lang) + " " + idx[2], WeatherMaker.dateText(today, lang),
                            idx[2] + WeatherMaker.t(lang, "：", "：", ": ") + idx[3], idx[4]),
                            c.name(lang) + " " + idx[2], idx[3], WeatherMaker.PAGE_HOST + "/index/" + idx[0] + "?cityid=" + c.internalId + "&lang=" + lang, image + ".png", image + "_big.png"));
                }
            }
            return Reply.notFound();
        }
        m = FESTIVAL.matcher(p);
        if (m.matches()) {
            for (Object[] f : WeatherMaker.FESTIVALS) {
                if (f[2].equals(m.group(1))) {
                    LocalDate today = WeatherMaker.localDate(System.currentTimeMillis());
                    LocalDate date = LocalDate.of(today.getYear(), (Integer) f[0], (Integer) f[1]);
                    if (date.isBefore(today)) {
                        date = date.plusYears(1);
                    }
                    return Reply.html(Media.html(WeatherMaker.t(lang, (String) f[3], (String) f[4], (String) f[5]),
                            WeatherMaker.dateText(date, lang), WeatherMaker.t(lang, (String) f[6], (String) f[7], (String) f[8])));
                }
            }
            return Reply.notFound();
        }
        m = SPLASH.matcher(p);
        if (m.matches()) {
            long start = Long.parseLong(m.group(1)) * 7 * 86400000L;
            LocalDate monday = WeatherMaker.localDate(start).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
            return Reply.html(Media.html(WeatherMaker.t(lang, "一周天气", "一週天氣", "The week's weather"),
                    WeatherMaker.dateText(monday, lang) + " – " + WeatherMaker.dateText(monday.plusDays(6), lang),
                    WeatherMaker.t(lang, "打开应用查看本周每天的天气。", "打開應用查看本週每天的天氣。", "Open the app for each day's weather this week.")));
        }
        m = APP.matcher(p);
        if (m.matches()) {
            return new Reply(200, "application/vnd.android.package-archive", app(m.group(1)));
        }
        m = DRESS.matcher(p);
        if (m.matches() && data != null) {
            CityData.City c = data.city(parseInt(m.group(1)));
            if (c == null) {
                return Reply.notFound();
            }
            LocalDate d = LocalDate.parse(m.group(2));
            String[] dress = WeatherMaker.indices(c, data, d, lang).get(0);
            return Reply.html(Media.html(c.name(lang) + " " + dress[2], WeatherMaker.dateText(d, lang), dress[3], dress[4]));
        }
        return Reply.notFound();
    }

    /**
     * The page's share content, where BrowserActivity's share button reads it (hidden elements with the ids
     * app_title, app_desc, app_link, app_img_url, app_big_img_url); the page's URL carries appshare=1.
     */
    static String shareable(String html, String title, String desc, String link, String img, String bigImg) {
        String share = "<div style=\"display:none\"><span id=\"app_title\">" + Media.escape(title) + "</span><span id=\"app_desc\">"
                + Media.escape(desc) + "</span><span id=\"app_link\">" + Media.escape(link) + "</span><img id=\"app_img_url\" src=\""
                + Media.escape(img) + "\"><img id=\"app_big_img_url\" src=\"" + Media.escape(bigImg) + "\"></div>\n";
        return html.replace("</body>", share + "</body>");
    }

    /** An app package a page offers for download (JsMojiDownloadBase:download): a zip naming the app. */
    static byte[] app(String name) {
        // The body is a zip whose only entry is assets/app.txt. It has no AndroidManifest.xml, no
        // code and no signature, so Android's package installer rejects it even though it is
        // served as an Android package, which a real app package would not be.
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out);
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/app.txt"));
            zip.write(("app " + name + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern IMAGE = Pattern.compile("/(splash|index|dress|festival|background)/([a-z0-9_]+)\\.png");

    static Reply image(String p) {
        Matcher m = IMAGE.matcher(p);
        if (!m.matches()) {
            return Reply.notFound();
        }
        String kind = m.group(1), name = m.group(2);
        switch (kind) {
            case "splash":
                return name.matches("\\d+") ? Reply.png(Media.png(p, Media.SPLASH_W, Media.SPLASH_H)) : Reply.notFound();
            case "background":
                return name.matches("\\d+") ? Reply.png(Media.png(p, 360, 200)) : Reply.notFound();
            case "dress":
                return name.matches("[0-6]_[12]") ? Reply.png(Media.png(p, 120, 160)) : Reply.notFound();
            case "festival":
                for (Object[] f : WeatherMaker.FESTIVALS) {
                    if (f[2].equals(name)) {
                        return Reply.png(Media.png(p, 48, 48));
                    }
                }
                return Reply.notFound();
            default:
                boolean big = name.endsWith("_big");
                String type = big ? name.substring(0, name.length() - 4) : name;
                List<String> types = java.util.Arrays.asList("dress", "uv", "cold", "carwash", "sport", "fishing");
                return types.contains(type) ? Reply.png(Media.png(p, big ? 240 : 48, big ? 120 : 48)) : Reply.notFound();
        }
    }

    /** The help page LocationPermissionDialogListener opens. */
    static Reply locationHelp() {
        return Reply.html(Media.html("如何开启定位",
                "1. 打开手机“设置”，进入“位置信息”（或“定位服务”），打开定位开关。",
                "2. 在“应用管理”中找到本应用，进入“权限”，允许使用位置信息。",
                "3. 回到应用，下拉刷新，即可获取所在城市的天气。",
                "室内或信号较弱时定位可能较慢，可以手动添加城市。"));
    }

    static final String[][] SHOP_ITEMS = {{"晴雨两用伞", "59"}, {"便携雨衣", "29"}, {"防晒帽", "39"}, {"暖手宝", "49"}, {"防雾霾口罩", "19"}};

    /** The shop page BrowserActivity opens: items chosen for the season. */
    static Reply shop(Request r) {
        int month = WeatherMaker.localDate(System.currentTimeMillis()).getMonthValue();
        boolean warm = month >= 5 && month <= 9;
        String[] lines = new String[4];
        int n = 0;
        for (String[] item : SHOP_ITEMS) {
            boolean seasonal = item[0].contains("暖") ? !warm : item[0].contains("晒") ? warm : true;
            if (seasonal && n < lines.length) {
                lines[n++] = item[0] + "  ¥" + item[1];
            }
        }
        return Reply.html(Media.html("天气商城", java.util.Arrays.copyOf(lines, n)));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
