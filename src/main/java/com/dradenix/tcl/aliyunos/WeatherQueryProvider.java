/*
 * Keeps a second weather store, table weathers_query in its own database file, behind the same URI
 * paths and operation codes as WeatherProvider, with every operation switching on the matcher's
 * code and sharing one database handle from onCreate until shutdown. Unlike WeatherProvider, query
 * hands back a cursor only when the stored data is valid; otherwise it returns null and starts
 * WeatherUpdateService for the requested city. Inserted rows are reported under a URI from
 * WeatherDbData.getCityIdUriQuery.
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

public class WeatherQueryProvider extends ContentProvider
{

  private static final String TAG = WeatherQueryProvider.class.getSimpleName();
  
  public static String AUTHORITY = "com.yunos.weather.query.provider";

  /**
   * Same codes as WeatherProvider except that the location_city path is not matched here, so it
   * reaches the default branches.
   */
  private static final UriMatcher uriMatcher;
  /**
   * Opened in onCreate, shared by all operations, and cleared in shutdown.
   */
  private SQLiteDatabase         database;

  static {
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(AUTHORITY, "city_location", 1);
    uriMatcher.addURI(AUTHORITY, "location", 1);
    uriMatcher.addURI(AUTHORITY, "default_city", 1);
    uriMatcher.addURI(AUTHORITY, "city_name/*", 2);
    uriMatcher.addURI(AUTHORITY, "city_id/#", 3);
  }
  
  @Override
  public boolean onCreate()
  {
    DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
    database = databaseHelper.getReadableDatabase();
    return true;
  }

  @Override
  public Cursor query(Uri url, String[] projectionIn, String selection,
      String[] selectionArgs, String sort)
  {
    Cursor c = null;
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    Integer id = null;
    String name = null;
    // Codes 1 and 2 select rows by city_id -99 or by the quoted path name; the caller's projection
    // and selection are ignored and only sort is applied.
    switch (uriMatcher.match(url))
    {
    case 1:
      qb.setTables("weathers_query");
      qb.appendWhere("city_id = -99");
      id = -99;
      break;

    case 2:
      qb.setTables("weathers_query");
      qb.appendWhere("city_name= ");
      qb.appendWhereEscapeString(url.getPathSegments().get(1));
      name = url.getPathSegments().get(1);
      break;

    default:
      throw new IllegalArgumentException("Unknown URL " + url);
    }

    Cursor temp = qb.query(database, null, null, null, null, null, sort);
    WeatherDbData weatherData = new WeatherDbData();
    weatherData.fromCursor(temp);
    // Only a valid result is returned, registered on this URI; otherwise c stays null, so callers
    // must handle a null cursor while the update service is started.
    if (weatherData.valid())
    {
      temp.setNotificationUri(getContext().getContentResolver(), url);
      c = temp;
    } 
    else
    {
      Intent intent = new Intent(getContext(), WeatherUpdateService.class);
      // Exactly one of these extras is non-null: -99 with a null name for code 1, or the path name
      // with a null id for code 2.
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
    // A missing "day" unboxes null and throws NullPointerException before any write.
    int day = values.getAsInteger("day");
    switch (type)
    {
    case 1:
      // Here day is passed as a bound argument in both cases; e.g. day 2 under code 1 updates rows
      // where city_id is -99 and day is '2'.
      count = database.update("weathers_query", values,
          "city_id = -99 and day=?", new String[] { String.valueOf(day) });
      break;
  
    case 2:
      String name = url.getPathSegments().get(1);
      count = database.update("weathers_query", values,
          "city_name=? and day=?", new String[] { name, String.valueOf(day) });
      break;
    
    default:
      throw new UnsupportedOperationException("Cannot update URL: " + url);
    }

    MojiLog.debug(TAG, "notifyChange()  url " + url);
    // Notifies observers of this URI, such as cursors that query registered.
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
    // A result of -1 means the insert failed and is raised as an SQLException below.
    rowId = database.insert("weathers_query", "message", values);
    if (rowId < 0)
    {
      throw new SQLException("Failed to insert row into " + url);
    }

    MojiLog.debug(TAG, "Added weathers rowId = " + rowId);
    rowUri = WeatherDbData.getCityIdUriQuery((int) rowId);
    getContext().getContentResolver().notifyChange(rowUri, null);
    return rowUri;
  }

  @Override
  public int delete(Uri url, String where, String[] whereArgs)
  {
    int count;
    switch (uriMatcher.match(url))
    {
    case 1:
      // Code 1 deletes with whatever where clause the caller gives, across the whole table.
      count = database.delete("weathers_query", where, whereArgs);
      break;

    case 3:
      String personId = url.getPathSegments().get(1);
      where = TextUtils.isEmpty(where) ? "_id=" + personId : "_id="
          + personId + " AND (" + where + ")";

      count = database
          .delete("weathers_query", where, whereArgs);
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
    // The null check makes repeated shutdown calls do nothing.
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
      // A separate file from WeatherProvider's, also at version 5, so the two stores never share
      // rows.
      super(context, "weathers_query.db", null,
          5);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
      // Has the same row layout as the weathers table but without the pm25, wind_direction and
      // wind_force columns.
      db.execSQL("CREATE TABLE weathers_query" +
              " (_id INTEGER PRIMARY KEY," +
              "city_id INTEGER, internal INTEGER, update_time INTEGER, city_name TEXT, weather_info TEXT," +
              " city TEXT, max_temperature TEXT, min_temperature TEXT, temperature_unit TEXT," +
              " condition TEXT, condition_code INTEGER, pm25_level TEXT, pm25_value TEXT," +
              " last_update INTEGER, current_temperature TEXT, current_wind_direction TEXT," +
              " current_wind_force TEXT, current_condition TEXT, current_condition_code INTEGER," +
              " current_humidity TEXT, is_location TEXT, day INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      MojiLog.verbose(TAG, "Upgrading weathers_query database from version "
          + oldVersion + " to " + newVersion
          + ", which will destroy all old data");
      // An upgrade discards all stored rows and recreates the table rather than migrating data.
      db.execSQL("DROP TABLE IF EXISTS weathers_query");
      onCreate(db);
    }
  }
}
