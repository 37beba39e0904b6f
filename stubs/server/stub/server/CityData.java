package stub.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's city data: the app's own city database (src/main/res/raw/mojicity, SQLite, read
 * with sqlite-jdbc) joined with the positions in stubs/server/city-positions.tsv
 * (internal_id, latitude, longitude). City ids are the database's internal_id, the id the app
 * sends for weather. Both files are found from the working directory (or the directory named by
 * the system property stub.server.root); they are read once, when first needed and present.
 */
public final class CityData {

    /** One row of the city table. */
    public static final class City {
        public int internalId;
        public int cityId;
        public int parentId;
        public boolean leaf;
        public String nameCn = "", nameHk = "", nameTw = "", nameEn = "";
        public String pinyin = "", pym = "", parentNameCn = "";
        /** NaN when the positions file has no line for the city. */
        public double lat = Double.NaN, lon = Double.NaN;
        public boolean hot;

        /** The city's name in the language (CN, HK, TW or EN); Chinese when that name is empty. */
        public String name(String lang) {
            String n = "HK".equals(lang) ? nameHk : "TW".equals(lang) ? nameTw : "EN".equals(lang) ? nameEn : nameCn;
            return n == null || n.isEmpty() ? nameCn : n;
        }

        public boolean hasPosition() {
            return !Double.isNaN(lat) && !Double.isNaN(lon);
        }
    }

    private static volatile CityData loaded;

    private final Map<Integer, City> byInternalId = new LinkedHashMap<Integer, City>();
    private final Map<Integer, City> byCityId = new LinkedHashMap<Integer, City>();

    private CityData() {
    }

    /** The data, or null while the database isn't there yet. */
    public static CityData get() {
        CityData data = loaded;
        if (data == null) {
            synchronized (CityData.class) {
                if (loaded == null) {
                    loaded = load();
                }
                data = loaded;
            }
        }
        return data;
    }

    static File findFile(String relative) {
        String root = System.getProperty("stub.server.root");
        File dir = new File(root != null ? root : System.getProperty("user.dir")).getAbsoluteFile();
        for (; dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, relative);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    private static CityData load() {
        File db = findFile("src/main/res/raw/mojicity");
        if (db == null) {
            return null;
        }
        CityData data = new CityData();
        try {
            Class.forName("org.sqlite.JDBC");
            Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
            try {
                Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT internal_id, city_id, parent_id, is_node, name_cn, name_hk, name_tw,"
                        + " name_en, pinyin, pym, parent_name_cn FROM city");
                while (rs.next()) {
                    City c = new City();
                    c.internalId = rs.getInt(1);
                    c.cityId = rs.getInt(2);
                    c.parentId = rs.getInt(3);
                    c.leaf = rs.getInt(4) == 1;
                    c.nameCn = str(rs.getString(5));
                    c.nameHk = str(rs.getString(6));
                    c.nameTw = str(rs.getString(7));
                    c.nameEn = str(rs.getString(8));
                    c.pinyin = str(rs.getString(9));
                    c.pym = str(rs.getString(10));
                    c.parentNameCn = str(rs.getString(11));
                    data.byInternalId.put(c.internalId, c);
                    data.byCityId.put(c.cityId, c);
                }
                rs.close();
                try {
                    rs = st.executeQuery("SELECT city_id FROM hot_city_cn");
                    while (rs.next()) {
                        City c = data.byInternalId.get(rs.getInt(1));
                        if (c != null) {
                            c.hot = true;
                        }
                    }
                    rs.close();
                } catch (SQLException e) {
                    // no hot city table: no city is labelled hot
                }
                st.close();
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the city database " + db, e);
        }
        File tsv = findFile("stubs/server/city-positions.tsv");
        if (tsv != null) {
            try {
                BufferedReader in = Files.newBufferedReader(tsv.toPath(), StandardCharsets.UTF_8);
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        String[] f = line.trim().split("\t");
                        if (f.length < 3 || !f[0].matches("-?\\d+")) {
                            continue;
                        }
                        City c = data.byInternalId.get(Integer.parseInt(f[0]));
                        if (c != null) {
                            c.lat = Double.parseDouble(f[1]);
                            c.lon = Double.parseDouble(f[2]);
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + tsv, e);
            }
        }
        return data;
    }

    private static String str(String s) {
        return s == null ? "" : s.trim();
    }

    /** A city (leaf row) by the id the app sends for weather, or null. */
    public City city(int internalId) {
        City c = byInternalId.get(internalId);
        return c != null && c.leaf ? c : null;
    }

    /** The province (parent row) of a city, or null. */
    public City parent(City c) {
        City p = byCityId.get(c.parentId);
        if (p != null && !p.leaf) {
            return p;
        }
        for (City row : byInternalId.values()) {
            if (!row.leaf && row.nameCn.equals(c.parentNameCn)) {
                return row;
            }
        }
        return null;
    }

    /** The province name of a city in the language. */
    public String parentName(City c, String lang) {
        City p = parent(c);
        return p != null ? p.name(lang) : c.parentNameCn;
    }

    public List<City> leaves() {
        List<City> list = new ArrayList<City>();
        for (City c : byInternalId.values()) {
            if (c.leaf) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * A search over all names like the app's own CitySqlite does: Chinese names (simplified or
     * traditional) anywhere in the name, initials by prefix; a matching province brings its cities.
     * Wider than the app's search, as a server's is: pinyin and English names match anywhere in the
     * name ("hai" finds 上海, 北海 and 珠海, where the app's database finds 海口 by its pinyin's start).
     */
    public List<City> search(String word) {
        List<City> result = new ArrayList<City>();
        if (word == null || word.trim().isEmpty()) {
            return result;
        }
        String w = word.trim().toLowerCase(Locale.US);
        Set<Integer> parents = new HashSet<Integer>();
        for (City c : byInternalId.values()) {
            boolean match = c.nameCn.contains(w) || c.nameHk.startsWith(w) || c.nameTw.startsWith(w)
                    || c.pinyin.toLowerCase(Locale.US).contains(w) || c.pym.toLowerCase(Locale.US).startsWith(w)
                    || c.nameEn.toLowerCase(Locale.US).contains(w)
                    || (!c.parentNameCn.isEmpty() && c.parentNameCn.contains(w));
            if (!match) {
                continue;
            }
            if (c.leaf) {
                result.add(c);
            } else {
                parents.add(c.cityId);
            }
        }
        for (City c : byInternalId.values()) {
            if (c.leaf && parents.contains(c.parentId) && !result.contains(c)) {
                result.add(c);
            }
        }
        return result;
    }

    /** The city named by a text: an exact name first, else the longest city name in the text. */
    public City byName(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim();
        for (City c : leaves()) {
            if (t.equals(c.nameCn) || t.equals(c.nameHk) || t.equals(c.nameTw) || t.equalsIgnoreCase(c.nameEn)
                    || t.equalsIgnoreCase(c.pinyin)) {
                return c;
            }
        }
        City best = null;
        for (City c : leaves()) {
            for (String n : new String[]{c.nameCn, c.nameHk, c.nameTw}) {
                if (n.length() >= 2 && t.contains(n) && (best == null || n.length() > best.nameCn.length())) {
                    best = c;
                }
            }
        }
        return best;
    }

    /** The city nearest to a position, within maxKm, or null. */
    public City nearest(double lat, double lon, double maxKm) {
        City best = null;
        double bestKm = maxKm;
        for (City c : leaves()) {
            if (!c.hasPosition()) {
                continue;
            }
            double km = distanceKm(lat, lon, c.lat, c.lon);
            if (km <= bestKm) {
                bestKm = km;
                best = c;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
