/*
 * Copies a bundled SQLite city database from the raw resources into the app's database folder and
 * opens it, then answers city queries against that one handle. It supports text search, hot
 * cities, hot scenic spots and name lookup by internal id. The constructor does the copy and open,
 * so each query method depends on the `database` field it leaves behind. The current language's
 * enum name, lowercased, picks both the `name_` column read for display and the hot-city and
 * hot-scenic table names. The handle stays open until `closeDatabase` is called.
 */
package com.dradenix.tcl.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.CitySearchResultData;
import com.dradenix.tcl.util.RegexUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CitySqlite {

    final Context context;

    /**
     * Stays null when the database file is still missing after the copy attempt; it is released
     * only through closeDatabase.
     */
    private SQLiteDatabase database = null;

    public CitySqlite(Context context) {
        this.context = context;
        // The copy must run before the existence check so a first launch opens the freshly copied
        // file; opening only an existing file keeps openOrCreateDatabase from creating an empty
        // database in place of a failed copy.
        this.copyDatabaseIfMissing();
        if (context.getDatabasePath("mojicity3.db").exists()) {
            database = context.openOrCreateDatabase("mojicity3.db", Context.MODE_PRIVATE, null);
        }
    }

    /**
     * Copies R.raw.mojicity to the database path only when no file is there yet, so an existing
     * file is never overwritten. Any failure is printed and swallowed, and the partly written
     * file is removed so a later run copies it again.
     */
    public void copyDatabaseIfMissing() {
        File dbFile = context.getDatabasePath("mojicity3.db");
        String strDbPath = dbFile.toString();
        // Cuts the path at its last slash to get the containing folder, e.g.
        // .../databases/mojicity3.db becomes .../databases; mkdir creates only that last folder
        // level.
        strDbPath = strDbPath.substring(0, strDbPath.lastIndexOf("/"));
        File filePath = new File(strDbPath);
        if (!filePath.exists()) {
            if (!filePath.mkdir()) {
                MojiLog.warn("CitySqlite", "File mkdir failed");
            }
        }
        try {
            if (!dbFile.exists()) {
                // Copy the bundled city database out of the raw resources
                InputStream myInput = context.getResources().openRawResource(R.raw.mojicity);
                FileOutputStream myOutput = new FileOutputStream(dbFile);
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at the end of the stream, which ends the loop, and each pass
                // writes only the bytes actually read.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.close();
                myInput.close();
            }
        } catch (Exception x) {
            x.printStackTrace();
            if (!dbFile.delete()) {
                MojiLog.warn("CitySqlite", "File delete failed");
            }
        }
    }

    /**
     * Releases the handle opened by the constructor; the owner must call it when done, and it does
     * nothing when no database was opened.
     */
    public void closeDatabase() {
        if (null != database) {
            database.close();
        }
    }

    /**
     * Searches in two passes: matching rows with is_node=1 are returned directly, while other
     * matching rows are treated as parents whose is_node=1 children are fetched by a second query.
     * The result may be empty but is never null.
     */
    public List<CitySearchResultData> searchCities(String searchWord) {
        List<CitySearchResultData> datas = new ArrayList<CitySearchResultData>();
        // A word starting with a space yields an empty list without querying.
        if (searchWord != null && searchWord.startsWith(" ")) {
            return datas;
        }
        boolean containsChinese = RegexUtil.containsChinese(searchWord);
        String currentLanguage = Gl.getCurrentLanguage(false).name();
        String sql = null;
        String[] sqlArgs = null;
        // With Chinese characters, name_cn, duoyinzi and parent_name_cn may match anywhere in the
        // text, while the other columns must match at the start.
        if (containsChinese) {
            sql = "SELECT * FROM city WHERE name_cn LIKE ? OR name_hk LIKE ? OR name_tw LIKE ? OR zhuyin LIKE ?"
                + " OR zy LIKE ? OR duoyinzi LIKE ? OR parent_name_cn LIKE ?";
            sqlArgs = new String[]{"%" + searchWord + "%", searchWord + "%", searchWord + "%", searchWord + "%",
                searchWord + "%", "%" + searchWord + "%", "%" + searchWord + "%"};
        } else {
            sql = "SELECT * FROM city WHERE pinyin LIKE ? OR pym LIKE ? OR zhuyin LIKE ? OR zy LIKE ?"
                + " OR name_en LIKE ? OR duoyinzi LIKE ? OR parent_name_cn LIKE ?";
            // For the word ab, the first five arguments are ab% (prefix match) and the last two
            // are %ab% (match anywhere).
            sqlArgs = new String[]{searchWord + "%", searchWord + "%", searchWord + "%", searchWord + "%",
                searchWord + "%", "%" + searchWord + "%", "%" + searchWord + "%"};
        }
        MojiLog.debug(this, "sql=" + sql);
        Cursor cursor = null;
        // A failing query, including one on a null database, ends the search with the empty list.
        try {
            cursor = database.rawQuery(sql, sqlArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return datas;
        }
        // Holds the internal ids added by the first pass, so the child query does not add those
        // cities again.
        List<Integer> alreadyExitsList = new ArrayList<Integer>();
        List<Integer> parentIds = new ArrayList<Integer>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                boolean isNode = cursor.getInt(cursor.getColumnIndex("is_node")) == 1 ? true : false;
                if (isNode) {
                    CitySearchResultData data = new CitySearchResultData();
                    int newid = cursor.getInt(cursor.getColumnIndex("city_id"));
                    int oldid = cursor.getInt(cursor.getColumnIndex("internal_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name_"
                        + currentLanguage.toLowerCase(Locale.US)));

                    String parentInternalId = cursor.getString(cursor.getColumnIndex("parent_name_cn"));

                    // Outside CN, the parent's localized name is found by matching its name_cn
                    // against another row; with no match the parent name becomes an empty string.
                    if (!"CN".equalsIgnoreCase(currentLanguage)) {
                        String sql_p = "SELECT * FROM city WHERE name_cn = ?";
                        Cursor pCursor = database.rawQuery(sql_p, new String[]{String.valueOf(parentInternalId)});
                        if (pCursor != null && pCursor.moveToFirst() && pCursor.getCount() > 0) {
                            parentInternalId = pCursor.getString(pCursor.getColumnIndex("name_"
                                + currentLanguage.toLowerCase(Locale.US)));
                            pCursor.close();
                        } else {
                            parentInternalId = "";
                        }
                    }

                    data.id = oldid;
                    data.newId = newid;
                    data.name = name;
                    data.pname = parentInternalId;
                    // Every result gets the localized China string as its country name.
                    data.counname = ResUtil.getString2(R.string.china);
                    datas.add(data);
                    alreadyExitsList.add(oldid);
                } else {
                    parentIds.add(cursor.getInt(cursor.getColumnIndex("city_id")));
                }
            }
            cursor.close();
        }
        // Joins the collected city ids with commas, e.g. [10, 12] gives 10,12. They are ints, so
        // only digits and commas enter the SQL text.
        if (parentIds.size() > 0) {
            StringBuilder parentIdsStr = new StringBuilder();
            for (int i = 0; i < parentIds.size(); i++) {
                if (i != parentIds.size() - 1) {
                    parentIdsStr.append(parentIds.get(i)).append(",");
                } else {
                    parentIdsStr.append(parentIds.get(i));
                }
            }
            String sql2 = "SELECT * FROM city WHERE is_node=1 AND parent_id IN (" + parentIdsStr.toString() + ")";
            MojiLog.debug(this, "sql2=" + sql2);
            Cursor cursor2 = null;
            try {
                cursor2 = database.rawQuery(sql2, null);
            } catch (Exception e) {
                e.printStackTrace();
                return datas;
            }
            if (cursor2 != null) {
                while (cursor2.moveToNext()) {
                    int oldid = cursor2.getInt(cursor2.getColumnIndex("internal_id"));
                    // Children already returned by the first pass are skipped.
                    if (!alreadyExitsList.contains(oldid)) {
                        CitySearchResultData data = new CitySearchResultData();
                        int newid = cursor2.getInt(cursor2.getColumnIndex("city_id"));
                        String name = cursor2.getString(cursor2.getColumnIndex("name_"
                            + currentLanguage.toLowerCase(Locale.US)));
                        String parentInternalId = cursor2
                            .getString(cursor2.getColumnIndex("parent_name_cn"));

                        if (!"CN".equalsIgnoreCase(currentLanguage)) {
                            String sql_p = "SELECT * FROM city WHERE name_cn = ?";
                            MojiLog.debug(this, "sql_p=" + sql_p);
                            Cursor pCursor = database.rawQuery(sql_p, new String[]{String.valueOf(parentInternalId)});
                            if (pCursor != null && pCursor.moveToFirst()) {
                                parentInternalId = pCursor.getString(pCursor.getColumnIndex("name_"
                                    + currentLanguage.toLowerCase(Locale.US)));
                                pCursor.close();
                            } else {
                                if (pCursor != null) {
                                    pCursor.close();
                                }
                                parentInternalId = "";
                            }
                        }

                        data.id = oldid;
                        data.newId = newid;
                        data.name = name;
                        data.pname = parentInternalId;
                        data.counname = ResUtil.getString2(R.string.china);
                        datas.add(data);
                    }
                }
                cursor2.close();
            }
        }
        return datas;
    }

    /**
     * 获取热门城市
     */
    public List<Map<String, Object>> getHotCities() {
        // Joins city with the hot-city table of the current language, keeps rows whose country is
        // cn and orders them by that table's id. Each row becomes a map with the keys cityid
        // (internal_id), newid (city_id), cityName (localized name) and cityProvince
        // (parent_name_cn as stored, not localized).
        List<Map<String, Object>> hotCityList = new ArrayList<Map<String, Object>>();
        String currentLanguage = Gl.getCurrentLanguage(false).name();
        String sql = "SELECT * FROM city LEFT JOIN hot_city_" + (currentLanguage.toLowerCase())
            + " ON hot_city_" + (currentLanguage.toLowerCase())
            + ".city_id = city.internal_id WHERE hot_city_" + (currentLanguage.toLowerCase())
            + ".country='cn' ORDER by hot_city_" + (currentLanguage.toLowerCase()) + ".id";
        Cursor cursor = database.rawQuery(sql, null);
        while (null != cursor && cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            int newid = cursor.getInt(cursor.getColumnIndex("city_id"));
            int oldid = cursor.getInt(cursor.getColumnIndex("internal_id"));
            String name = cursor.getString(cursor.getColumnIndex("name_"
                + currentLanguage.toLowerCase(Locale.US)));
            String parentInternalId = cursor.getString(cursor.getColumnIndex("parent_name_cn"));
            map.put("cityid", oldid);
            map.put("newid", newid);
            map.put("cityName", name);
            map.put("cityProvince", parentInternalId);
            hotCityList.add(map);
        }
        if (null != cursor) {
            cursor.close();
        }

        return hotCityList;
    }

    /**
     * 获取热门景点
     */
    public List<Map<String, Object>> getHotScenicSpots() {
        List<Map<String, Object>> hotSpotList = new ArrayList<Map<String, Object>>();
        String currentLanguage = Gl.getCurrentLanguage(false).name();
        // Reads every row of the current language's hot scenic table with no ORDER BY. It builds
        // maps with the same keys as getHotCities, so callers can treat both lists alike.
        String sql = "SELECT * FROM hot_scenic_" + (currentLanguage.toLowerCase());
        Cursor cursor = database.rawQuery(sql, null);
        while (null != cursor && cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            int newid = cursor.getInt(cursor.getColumnIndex("city_id"));
            int oldid = cursor.getInt(cursor.getColumnIndex("internal_id"));
            String name = cursor.getString(cursor.getColumnIndex("city_name"));
            String parentInternalId = cursor.getString(cursor.getColumnIndex("internal_id"));
            map.put("cityid", oldid);
            map.put("newid", newid);
            map.put("cityName", name);
            map.put("cityProvince", parentInternalId);
            hotSpotList.add(map);
        }

        if (null != cursor) {
            cursor.close();
        }
        return hotSpotList;
    }

    /**
     * 通过 id 获取城市名称
     */
    public String getCityName(int id) {
        String cityName = "";
        // -99 maps to the localized location string and 0 to an empty string, neither of which
        // touches the database.
        if (id == -99) {
            cityName = ResUtil.getString2(R.string.location);
        } else {
            if (id == 0) {
                cityName = "";
            } else {
                String currentLanguage = Gl.getCurrentLanguage(false).name();
                // The id is an int, so inlining it puts only digits into the SQL. If several rows
                // match, the last row's name is returned; with none, the result stays an empty
                // string.
                String sql = "SELECT * FROM city WHERE internal_id = " + id;
                Cursor cursor = database.rawQuery(sql, null);
                while (null != cursor && cursor.moveToNext()) {
                    cityName = cursor.getString(cursor.getColumnIndex("name_"
                        + currentLanguage.toLowerCase(Locale.US)));
                }
                if (null != cursor) {
                    cursor.close();
                }
            }

        }
        return cityName;
    }

}
