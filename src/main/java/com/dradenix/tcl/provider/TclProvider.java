/*
 * Exposes one SQLite table of current weather to other apps through a content provider with a
 * single URI path, weather. Every operation first checks the URI against the matcher and throws on
 * anything else, then runs directly on the table. Writes notify observers, so cursors returned by
 * query refresh after an insert, update or delete. The database is opened once in onCreate and
 * kept for the provider's life.
 */
package com.dradenix.tcl.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class TclProvider extends ContentProvider {
	private final static String tag = TclProvider.class.getSimpleName();

	private static final UriMatcher uriMatcher;
	public static String authority = "com.tcl.weather.provider";

	private SQLiteDatabase database;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Only the path "weather" matches, as code 1, and every method compares the match result
		// against 1.
		uriMatcher.addURI(authority, "weather", 1);
	}

	@Override
	public boolean onCreate() {
		// Opening the database here runs WeatherDbHelper.onCreate on first use, which creates the
		// table.
		database = new WeatherDbHelper(getContext()).getReadableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		Cursor c = database.query("weather", projection, selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor for changes on this URI, so the notifyChange calls in the write
		// methods refresh it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return "vnd.android.cursor.item/weather";
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		long id = database.insert("weather", null, contentValues);
		// SQLiteDatabase.insert returns -1 on failure, and that is turned into an SQLException
		// here.
		if (id < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// Returns the table URI rather than a per-row URI, so the new row id is not passed back to
		// the caller.
		Uri newUri = Uri.parse("content://" + authority + "/weather");
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int delete(Uri uri, String s, String[] strings) {
		if (uriMatcher.match(uri) != 1){
			throw new IllegalArgumentException("Cannot delete from URL: " + uri);
		}
		int delCount = database.delete("weather", s, strings);
		// Observers are notified even when zero rows were removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return delCount;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
		if (uriMatcher.match(uri) != 1) {
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}
		int count = database.update("weather", contentValues, s, strings);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static class WeatherDbHelper extends SQLiteOpenHelper {
		public WeatherDbHelper(Context context) {
			// Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade on
			// existing databases.
			super(context, "tclweather.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE weather (_id INTEGER PRIMARY KEY,"
					+ "condition_temperature INTEGER, condition_weather_type TEXT, "
					+ "condition_weather_id INTEGER, day_max_temperature INTEGER, day_min_temperature INTEGER, "
					+ "last_update INTEGER, is_location TEXT, temperature_unit TEXT, city_name TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS weathers");
			onCreate(sqLiteDatabase);
		}
	}
}
