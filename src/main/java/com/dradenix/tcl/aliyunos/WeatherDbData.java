/*
 * Column names, content URIs and a small record for cached weather rows in a content provider. The
 * static helpers build URIs under two authorities, WeatherProvider's and WeatherQueryProvider's,
 * keyed by city id, city name or location. An instance is filled by fromCursor, which reads only
 * the update time from the cursor's first row, and valid then reports whether that time is at most
 * two hours old.
 */
package com.dradenix.tcl.aliyunos;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class WeatherDbData {


    public static class Columns implements BaseColumns
    {
        /** The content:// style URL for this table. */
        public static final Uri   CONTENT_URI                 = Uri.parse( "content://" + WeatherProvider.AUTHORITY + "/weathers" );
        /**
         * Ends with a slash so that a city name can be appended, the same form that getCityNameUri
         * builds.
         */
        public static final Uri   CONTENT_URI_NAME            = Uri.parse( "content://" +
                                                                                WeatherProvider.AUTHORITY
                                                                                + "/city_name/" );

        public static final String CITY_ID                     = "city_id";                             // int

        public static final String CITY_NAME                   = "city_name";                           // string

        public static final String WEATHER_INFO                = "weather_info";                       // string

        public static final String UPDATE_TIME                 = "update_time";                         // int

        public static final String IsLocation                   = "is_location";

        public static final String INTERNAL          =     "internal";

        public static final String MAXTEMP           =     "max_temperature";

        public static final String MINTEMP           =     "min_temperature";

        public static final String TEMPUNIT       =     "temperature_unit";

        public static final String CITY           =     "city";

        public static final String CONDITION           =     "condition";

        public static final String CONDITIONCODE           =     "condition_code";

        public static final String PM25VALUE           =     "pm25_value";

        public static final String PM25LEVEL           =     "pm25_level";

        public static final String LASTUPDATE           =     "last_update";

        public static final String currentTemp           =     "current_temperature";

        public static final String currentWindDirection           =     "current_wind_direction";

        public static final String currentWindForce           =     "current_wind_force";

        public static final String currentCondition           =     "current_condition";

        public static final String currentConditionCode        =     "current_condition_code";

        public static final String currentHumidity           =     "current_humidity";

        public static final String day           =     "day";

    }

    public static Uri getCityIdUri( int cityId )
    {
        return Uri.parse( "content://" + WeatherProvider.AUTHORITY + "/city_id/" + Integer.toString( cityId ) );
    }

    /**
     * The name is appended as given, without encoding, to the same path as CONTENT_URI_NAME.
     */
    public static Uri getCityNameUri( String cityName )
    {
        return Uri.parse( "content://" + WeatherProvider.AUTHORITY + "/city_name/" + cityName );
    }

    public static Uri getLocationUri()
    {
        return Uri.parse( "content://" + WeatherProvider.AUTHORITY + "/location" );
    }

    /**
     * The three helpers from here down build the same paths as those above, but under
     * WeatherQueryProvider.AUTHORITY.
     */
    public static Uri getCityIdUriQuery( int cityId )
    {
        return Uri.parse( "content://" + WeatherQueryProvider.AUTHORITY + "/city_id/" + Integer.toString( cityId ) );
    }

    public static Uri getCityNameUriQuery( String cityName )
    {
        return Uri.parse( "content://" + WeatherQueryProvider.AUTHORITY + "/city_name/" + cityName );
    }

    public static Uri getLocationUriQuery()
    {
        return Uri.parse( "content://" + WeatherQueryProvider.AUTHORITY + "/location" );
    }

    /** System id. */
    public int   _id;

    /** City id. */
    public int   mCityId;

    public String mCityName;

    /** The string of weather data. */
    public String mWeatherInfo;

    /** UTC time:seconds since 1970/1/1. */
    public int   mUpdateTime;

    public int   mInternal;
    
    /**
     * Set only by a successful fromCursor; valid returns false until then.
     */
    protected boolean loaded = false;

    public WeatherDbData()
    {

    }


    /**
     * Returns false for a null cursor, an empty cursor or one already past its last row, and for a
     * cursor without an update_time column; in those cases loaded and mUpdateTime keep their
     * earlier values. Otherwise it moves to the first row, whatever the current position, and
     * reads only mUpdateTime, leaving the other fields unset.
     */
    public boolean fromCursor( Cursor c )
    {
        if( c == null || c.isAfterLast() )
            return false;

        c.moveToFirst();

        int index = c.getColumnIndex( Columns.UPDATE_TIME );
        if( index != -1 )
        {
            mUpdateTime = c.getInt( index );
        }
        else
        {
            return false;
        }

        loaded = true;

        return true;
    }

    /**
     * Needs loaded, then compares in seconds: with mUpdateTime 1000 the threshold is 1000 + 7200 =
     * 8200, so a current time of 8200 is still valid and 8201 is not.
     */
    public boolean valid()
    {
        if( !loaded )
            return false;

        // Valid by two hours.
        long now = System.currentTimeMillis() / 1000;
        // Truncated to int so that it can be compared with the int mUpdateTime.
        int nowInt = Long.valueOf( now ).intValue();

        int validThreshold = mUpdateTime + 2 * 3600;

        if( nowInt > validThreshold )
            return false;

        return true;
    }



}
