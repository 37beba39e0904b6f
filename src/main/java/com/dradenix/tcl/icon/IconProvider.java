/*
 * ContentProvider exposing one URI, city_location, backed by the icons table in icon.db. Queries
 * return weather_id and temp rows for the current city, whose index comes from Gl's weather prefs
 * or, when those are unavailable, from the mojiWeatherInfo shared preferences. Insert and update
 * notify observers of the URI; delete does not. Any other URI throws.
 */
package com.dradenix.tcl.icon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.log.MojiLog;

public class IconProvider extends ContentProvider {
	/**
	 * Read once by the static block when the class loads, so later reassignment does not change
	 * which URIs match.
	 */
	public static String AUTHORITY = "com.dradenix.icon.query.provider";
	private static final int ICONS_LOCATION = 1;
	private static final UriMatcher sUriMatcher;
	private SQLiteOpenHelper mDbHelper;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "city_location", ICONS_LOCATION);
	}

	public static Uri getContentUri() {
		return Uri.parse("content://" + AUTHORITY + "/city_location");
	}
	
	public IconProvider() {}

	public boolean onCreate() {
		// The helper opens or creates the database only on the first getReadableDatabase or
		// getWritableDatabase call.
		mDbHelper = new DatabaseHelper(getContext());
		return false;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		MojiLog.debug(this, "query");
		
		// Opened before the URI is checked, so an unknown URI still opens the database before
		// throwing.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		switch (sUriMatcher.match(uri)) {
		case ICONS_LOCATION:
			
			CityWeatherInfo cwi;
			
			// 全局配置不可用时，直接从天气信息配置中读取城市序号
			if (Gl.getWeatherPrefs() == null) {
				MojiLog.debug(this, "Gl.getSharePreferences() == null");
				SharedPreferences shared = getContext().getSharedPreferences("mojiWeatherInfo", Context.MODE_APPEND);
				// Index 0 is used when the key was never written.
				cwi = WeatherData.getCityInfo(shared.getInt("LastForceCityIndex",0));
			} else {
				cwi = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
			}
			
			MojiLog.debug(this, "query city id = " + cwi.m_cityID);
			
			// The caller's projection, selection and arguments are ignored; only sortOrder is
			// passed through, and the city id is bound as a string argument.
			Cursor result = db.query("icons", new String[] { "weather_id", "temp"}, "city_id=?", new String[] { String.valueOf(cwi.m_cityID)}, null, null, sortOrder);
			
			if (result == null) {
				MojiLog.debug(this, "result = null");
			} else {
				MojiLog.debug(this, "result is not null");
			}
			
			return result;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
	}

	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case ICONS_LOCATION:
			return "vnd.android.cursor.item/icons";
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case ICONS_LOCATION:
			// With "temp" as the null-column hack, empty values still insert a row with temp NULL;
			// db.insert returns -1 on failure and that is what gets appended.
			long rowId = db.insert("icons", "temp", initialValues);
			Uri locationUri = ContentUris.withAppendedId(uri, rowId);
			// Observers of the base URI are notified, not of the new row URI.
			getContext().getContentResolver().notifyChange(uri, null);
			return locationUri;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
	}

	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case ICONS_LOCATION:
			// Returns the number of rows deleted.
			return db.delete("icons", where, whereArgs);
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
	}

	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count;
		int _id = sUriMatcher.match(uri);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (_id) {
		case ICONS_LOCATION:
			count = db.update("icons", values, where, whereArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		default:
			// Unlike the other methods, an unmatched URI here raises
			// UnsupportedOperationException.
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// Version 1; raising it makes SQLiteOpenHelper call onUpgrade on existing databases.
			super(context, "icon.db", null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
			// city_id is the lookup key used by query; temp is stored as text.
			db.execSQL("CREATE TABLE icons (_id INTEGER PRIMARY KEY,city_id INTEGER, weather_id INTEGER, temp TEXT);");
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			MojiLog.verbose(this, "Upgrading weathers database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// The table is dropped and recreated, so every stored row is lost on any version
			// change.
			db.execSQL("DROP TABLE IF EXISTS icons");
			onCreate(db);
		}
	}
}
