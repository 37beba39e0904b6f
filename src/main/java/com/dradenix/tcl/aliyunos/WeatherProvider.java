/*
 * Serves one weather table in a private SQLite database through the content-provider interface,
 * choosing rows either by a fixed city_id of -99 or by a city name taken from the URI path. The
 * static matcher turns each URI into a code (1, 2 or 3) that every operation switches on, and all
 * operations share the one database handle opened in onCreate and closed in shutdown. A query
 * loads the matching rows into WeatherDbData; when that data is not valid it starts
 * WeatherUpdateService for the requested city instead of registering the cursor for change
 * notifications.
 */
package com.dradenix.tcl.aliyunos;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.dradenix.tcl.service.WeatherUpdateService;
import com.dradenix.tcl.util.log.MojiLog;

public class WeatherProvider extends ContentProvider
{
  private static final String TAG = WeatherProvider.class.getSimpleName();
  
  private static final UriMatcher uriMatcher;
  
  public static String AUTHORITY = "com.yunos.weather.provider1";
  
  /**
   * Set once in onCreate and used by every operation until shutdown clears it.
   */
  private SQLiteDatabase database;
  
  static {
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(AUTHORITY, "location", 1);
    uriMatcher.addURI(AUTHORITY, "city_location", 1);
    uriMatcher.addURI(AUTHORITY, "location_city", 1);
    uriMatcher.addURI(AUTHORITY, "default_city", 1);
    uriMatcher.addURI(AUTHORITY, "city_name/*", 2);
    uriMatcher.addURI(AUTHORITY, "city_id/#", 3);
  }
  
  @Override
  public boolean onCreate()
  {
    DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
    // Writes use this same handle; getReadableDatabase opens it writable unless the file can only
    // be opened read-only, and the first open runs DatabaseHelper.onCreate or onUpgrade.
    database = databaseHelper.getReadableDatabase();
    return true;
  }

  @Override
  public Cursor query(Uri url, String[] projectionIn, String selection,
      String[] selectionArgs, String sort)
  {
    MojiLog.debug(this, "url = " + url);
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    Integer id = null;
    String name = null;
    // Only codes 1 and 2 are queryable; the id or name is kept so the refresh request below names
    // the city that was asked for.
    switch (uriMatcher.match(url))
    {
    case 1:
      qb.setTables("weathers");
      qb.appendWhere("city_id = -99");
      id = -99;
      break;

    case 2:
      qb.setTables("weathers");
      qb.appendWhere("city_name= ");
      // The path segment is quoted as an SQL literal, so city_name/Paris gives the filter
      // city_name= 'Paris'.
      qb.appendWhereEscapeString(url.getPathSegments().get(1));
      name = url.getPathSegments().get(1);
      break;

    default:
      throw new IllegalArgumentException("Unknown URL " + url);
    }

    // The caller's projection, selection and selection arguments are ignored: all columns come
    // back, only the appended WHERE filters rows, and only sort is applied.
    Cursor c = qb.query(database, null, null, null, null, null, sort);
    WeatherDbData weatherData = new WeatherDbData();
    weatherData.fromCursor(c);
    // When the data is valid the cursor watches this URI, so notifyChange on it from update or
    // delete makes the caller reload; otherwise the cursor is still returned and a refresh is
    // requested.
    if (weatherData.valid())
    {
      c.setNotificationUri(getContext().getContentResolver(), url);
    } else
    {
      Intent intent = new Intent(getContext(), WeatherUpdateService.class);
      // For code 1 city_id is -99 and city_name is null; for code 2 city_id is null and city_name
      // holds the path name.
      intent.putExtra("city_id", id);
      intent.putExtra("city_name", name);
      getContext().startService(intent);
    }
    return c;
  }

  @Override
  public String getType(Uri uri)
  {
    String type = null;
    // Code 1 reports a directory type and code 2 a single item; code 3 and unknown URIs throw.
    switch (uriMatcher.match(uri))
    {
    case 1:
      type = "vnd.android.cursor.dir/weathers";
      break;

    case 2:
      type = "vnd.android.cursor.item/weathers";
      break;

    default:
      throw new IllegalArgumentException("Unknown URL");
    }
    return type;
  }

  @Override
  public int update(Uri url, ContentValues values, String where,
      String[] whereArgs)
  {
    int count;
    int type = uriMatcher.match(url);
    // values must carry an integer "day": getAsInteger gives null otherwise, and unboxing it
    // throws NullPointerException before anything is written.
    int day = values.getAsInteger("day");
    // Each case limits the write to one day of one city, and the caller's where and whereArgs are
    // never used; code 3 cannot be updated.
    switch (type)
    {
    case 1:
      count = database.update("weathers", values,
          "city_id = -99 and day = " + day, null);
      break;
    case 2:
      String name = url.getPathSegments().get(1);
      count = database.update("weathers", values,
          "city_name=? and day=?", new String[] { name, String.valueOf(day) });
      break;
    default:
      throw new UnsupportedOperationException("Cannot update URL: " + url);
    }

    MojiLog.debug(TAG, "notifyChange()  url " + url);
    getContext().getContentResolver().notifyChange(url, null);
    return count;
  }

  @Override
  public Uri insert(Uri url, ContentValues initialValues)
  {
    Uri rowUri;
    int type = uriMatcher.match(url);
    if (type != 1
        && type != 2)
    {
      throw new IllegalArgumentException("Cannot insert into URL: " + url);
    }

    ContentValues values = new ContentValues(initialValues);

    long rowId;
    // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the check below turns
    // that into an SQLException.
    rowId = database.insert("weathers", "message", values);
    if (rowId < 0)
    {
      throw new SQLException("Failed to insert row into " + url);
    }

    MojiLog.debug(TAG, "Added weathers rowId = " + rowId);
    // The returned and notified URI is built from the new _id, not from the URI the caller
    // inserted into.
    rowUri = WeatherDbData.getCityIdUri((int) rowId);
    getContext().getContentResolver().notifyChange(rowUri, null);
    return rowUri;
  }

  @Override
  public int delete(Uri url, String where, String[] whereArgs)
  {
    int count;
    // Code 1 deletes with the caller's own where clause across the whole table, without the
    // city_id -99 filter that query and update apply.
    switch (uriMatcher.match(url))
    {
    case 1:
      count = database
          .delete("weathers", where, whereArgs);
      break;

    case 3:
      String personId = url.getPathSegments().get(1);
      where = TextUtils.isEmpty(where) ? "_id=" + personId : "_id="
          + personId + " AND (" + where + ")";

      count = database
          .delete("weathers", where, whereArgs);
      break;

    default:
      throw new IllegalArgumentException("Cannot delete from URL: " + url);
    }

    getContext().getContentResolver().notifyChange(url, null);
    return count;
  }

  @Override
  public void shutdown()
  {
    super.shutdown();
    // The null check makes a second shutdown call do nothing.
    if (database != null)
    {
      database.close();
      database = null;
    }
  }

  private static class DatabaseHelper extends SQLiteOpenHelper
  {

    public DatabaseHelper(Context context)
    {
      // Version 5: opening a file stored at an older version runs onUpgrade below.
      super(context, "weathers.db", null,
          5);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
      // Each row holds one day for one city, found by city_id or city_name together with day; no
      // constraint keeps that pair unique.
      db.execSQL("CREATE TABLE weathers" +
              " (_id INTEGER PRIMARY KEY," +
              "city_id INTEGER, internal INTEGER, update_time INTEGER, city_name TEXT, weather_info TEXT," +
              " city TEXT, max_temperature TEXT, min_temperature TEXT, temperature_unit TEXT,"
              + " condition TEXT, condition_code INTEGER, pm25_level TEXT, pm25_value TEXT,"
              + " last_update INTEGER, current_condition TEXT, current_condition_code INTEGER,"
              + " current_humidity TEXT, current_temperature TEXT, current_wind_direction TEXT,"
              + " current_wind_force TEXT, pm25 TEXT, wind_direction TEXT, wind_force TEXT," 
              + " is_location TEXT, day INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      MojiLog.verbose(TAG, "Upgrading weathers database from version "
          + oldVersion + " to " + newVersion
          + ", which will destroy all old data");
      // Stored weather is dropped rather than migrated, then the table is recreated with the
      // current columns.
      db.execSQL("DROP TABLE IF EXISTS weathers");
      onCreate(db);
    }
  }
}
