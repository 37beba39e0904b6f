/*
 * Refreshes weather for one city on a background thread. It makes sure the device is registered
 * with the server, resolves a city ID from a position or a city name when needed, downloads a
 * protobuf weather payload, merges it into the shared WeatherData store, and pushes the result to
 * content providers, widgets and broadcasts. The public entry points record the target city and
 * flags in fields, start location for the location city, and launch CityUpdateThread or
 * CityNameUpdateThread; those threads walk the domain list and end in onUpdateFinished.
 * onLocationChanged runs on the location callback and fills locationJson, which
 * waitForLocationJson polls from the worker thread, while the locating flag and the Result.status
 * codes link the two sides. Ad, voice and background files named in the payload are downloaded on
 * their own threads after a successful parse.
 */
package com.dradenix.tcl.util.weather;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.aliyunos.WeatherDbData;
import com.dradenix.tcl.aliyunos.WeatherOtherData;
import com.dradenix.tcl.card.MojiWidget;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.PushInfo;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.event.WeatherUpdateEvent;
import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.FestivalData;
import com.dradenix.tcl.data.weather.SplashData;
import com.dradenix.tcl.data.weather.VersionData;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherTrendInfo;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.icon.IconProvider;
import com.dradenix.tcl.network.MjServerApiImpl;
import com.dradenix.tcl.network.MojiAsynClient;
import com.dradenix.tcl.provider.TclProvider;
import com.dradenix.tcl.util.AdUtil;
import com.dradenix.tcl.util.CheckApnUtil;
import com.dradenix.tcl.util.DownLoadFile;
import com.dradenix.tcl.util.DownLoadFileAndUnZip;
import com.dradenix.tcl.util.DownLoadVoiceFile;
import com.dradenix.tcl.util.FileUtil;
import com.dradenix.tcl.util.JSONHelper;
import com.dradenix.tcl.util.LocationUtil;
import com.dradenix.tcl.util.MojiDateUtil;
import com.dradenix.tcl.util.NotificationUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.SplashShowUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.UrlUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.http.HttpUtil;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.voice.VoiceConstants;
import com.dradenix.tcl.widget.MJWidgetManager;
import com.dradenix.weather.bean.protobuf.MojiWeather;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AMapLocationListener so the same instance both starts location and receives the
 * position it later waits for; all state below belongs to one instance and is shared between its
 * worker thread and the location callback.
 */
public class WeatherUpdater implements AMapLocationListener {

    /**
     * Counts location callbacks that ended in an error since the last good position;
     * onLocationChanged uses it to cap client restarts and to stop location after repeated errors,
     * and resets it to 0 on success or after giving up.
     */
    public int locateRetryCount = 0;
    /**
     * True for user-started updates (updateByCityName always sets it, startCityUpdate takes it as
     * an argument); it enables the AQI notification and the widget broadcast, sends uptype 2 in
     * request params, and makes updateCityFromDomains return after its first attempt.
     */
    protected boolean manualUpdate;
    /**
     * Latest position as JSON with latitude, longitude, location and coordinate_system keys, or
     * null when none has arrived yet; written by onLocationChanged and resetLocation, read by
     * waitForLocationJson and isLocationReady through the synchronized accessors.
     */
    public JSONObject locationJson;
    /**
     * City record the current update targets; onLocationChanged changes its show type, so
     * startCityUpdate or updateByCityName must set it before location callbacks arrive.
     */
    public CityWeatherInfo cityInfo;
    /**
     * While true, every Result builder returns status 6 and the parse methods skip reading the
     * stream; updateByServer and updateCityWeather clear it before each request.
     */
    private boolean locating;
    /**
     * When true, getUpdateTimestamp sends 0 instead of the cached timestamp; it is set only in
     * updateCityIgnoringCache and stays as set for every later update made through this instance.
     */
    private boolean ignoreCache;
    /**
     * Goes false once location is judged unusable (location.b() of 12, or repeated 10s); that ends
     * the polling in waitForLocationJson early and turns location-city failures into status 9
     * Results.
     */
    private boolean locationAvailable = true;
    /**
     * Number of payloads that came back with their retry flag set (status 8); sent as rtCount and
     * compared with 3 in both requestWeatherByName and requestWeatherById, which share this one
     * counter.
     */
    private int retryCount = 0;

    /**
     * Each call gives an independent updater with its own location state and flags.
     */
    public static WeatherUpdater newInstance() {
        return new WeatherUpdater();
    }

    /**
     * The accessors below take the instance lock because the flag and the position are written
     * from the location callback and read from the worker thread.
     */
    public synchronized boolean isLocating() {
        return locating;
    }

    public synchronized void setLocating(boolean locating) {
        this.locating = locating;
    }

    /**
     * Marks the updater as locating, which makes any Result built afterwards carry status 6, and
     * detaches this listener from the location client.
     */
    public synchronized void startLocating() {
        locating = true;
        LocationUtil.stopLocation(this);
    }

    public synchronized void setLocationJson(JSONObject json) {
        locationJson = json;
    }

    public synchronized JSONObject getLocationJson() {
        return locationJson;
    }

    /**
     * A Result counts as a success only when it is non-null and its status is 0; every other code,
     * including the default 1, is a failure.
     */
    public static boolean isSuccess(Result status) {
        return status != null && status.status == 0;
    }

    /**
     * Starts an automatic, not user-started, update for the city at this index; it always returns
     * true because the work runs on a thread.
     */
    public boolean refreshCity(int cityId) {
        return startCityUpdate(cityId, false);
    }

    /**
     * Handles one callback from the location client and sorts it by location.b(): 12 gives up at
     * once, 10 rebuilds the client a limited number of times, 0 stores the position, and any other
     * value counts toward stopping. Except on the rebuild path, a city still shown as locating
     * then has its show type moved on either way.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        boolean success = false;
        if (location != null) {
            // A value of 12 stops at once and clears locationAvailable, so waitForLocationJson
            // stops polling and location-city errors become status 9.
            if (location.b() == 12) {
                locationAvailable = false;
                LocationUtil.stopLocation(this);
                MojiLog.warn("WeatherUpdater", "location Error, ErrCode:"
                        + location.b() + ", errInfo:" + location.c());
            } else if (location.b() == 10 && locateRetryCount++ < 5) {
                // Reached when location.b() is 10 and the count before incrementing is below 5, so
                // the client is rebuilt at most five times in a row (counts 0 to 4). On the sixth
                // such callback the count is 5, the test fails but still raises it to 6, and
                // control reaches the last else, where 6 > 5 stops location, resets the count and
                // clears locationAvailable.
                MojiLog.warn("WeatherUpdater", "location Error, ErrCode:"
                        + location.b() + ", errInfo:" + location.c()
                        + " Trying to restart location service");
                // The client is stopped, destroyed and started again with this listener; the early
                // return skips the show-type update, so the city stays in its locating state while
                // the new client works.
                LocationUtil.stopLocation(this);
                LocationUtil.destroyClient();
                LocationUtil.startLocation(this);
                return;

            } else if (location.b() == 0) {
                // A value of 0 is the only success path; the retry counter restarts so later
                // errors get the full allowance again.
                locationAvailable = true;
                locateRetryCount = 0;
                try {
                    JSONObject json = new JSONObject();
                    json.put("latitude", location.getLatitude());
                    json.put("longitude", location.getLongitude());
                    Gl.setOpenGameParams(
                            location.getLatitude() + "@" + location.getLongitude());
                    MojiLog.debug("WeatherUpdater", "定位成功");
                    json.put("location", location.g());
                    // coordinate_system 2 is exactly what hasGpsCoordinate requires, so once this
                    // JSON is stored isLocationReady turns true as long as latitude or longitude
                    // is non-zero.
                    json.put("coordinate_system", 2);

                    setLocationJson(json);
                    // The coordinates and the time of the position, formatted as yyyy-MM-dd
                    // HH:mm:ss in the default zone, are also copied into global state on Gl.
                    Gl.longitude = location.getLongitude() + "";
                    Gl.latitude = location.getLatitude() + "";
                    Gl.cachedMessage = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss").format(location.getTime());
                    // The short address is built by joining location.e(), f() and d() in that
                    // order and skipping empty parts; when all three are empty an empty string is
                    // stored.
                    StringBuilder sb = new StringBuilder();
                    if (Util.isNotEmpty(location.e())) {
                        sb.append(location.e());
                    }
                    if (Util.isNotEmpty(location.f())) {
                        sb.append(location.f());
                    }
                    if (Util.isNotEmpty(location.d())) {
                        sb.append(location.d());
                    }
                    if (Util.isNotEmpty(sb.toString())) {
                        Gl.setShortTimeAddress(sb.toString());
                    } else {
                        Gl.setShortTimeAddress("");
                    }

                    // success is set only after every step above; an exception after
                    // setLocationJson leaves the stored position in place while success stays
                    // false, which still removes a locating city below.
                    success = true;
                } catch (Exception e) {
                    MojiLog.debug(this, e);
                }

                // Location stops after a value 0 callback even if building the JSON failed, so the
                // client does not keep delivering callbacks.
                LocationUtil.stopLocation(this);
            } else {
                // Any other value is a soft error: locationAvailable stays true so waiting goes
                // on.
                locationAvailable = true;
                MojiLog.warn("WeatherUpdater", "location Error, ErrCode:"
                        + location.b() + ", errInfo:" + location.c());

                // Post-increment means counts 0 to 5 pass, so location stops on the seventh
                // counted error, after which the count restarts at 0; if that last error was a 10,
                // location is also marked unavailable.
                if (locateRetryCount++ > 5) {
                    MojiLog.warn("WeatherUpdater",
                            "location Error, retry time over max: 5"
                                    + " stop location service");
                    LocationUtil.stopLocation(this);
                    locateRetryCount = 0;
                    if (location.b() == 10) {
                        locationAvailable = false;
                    }
                }
            }
            // Only a city still shown as ST_LOCATIONING is touched. On success it is flagged for
            // an update; on failure it becomes ST_NOSET, is removed from the global city list and
            // a widget refresh is scheduled, so the placeholder location city disappears.
            if (cityInfo.mShowType == CityWeatherInfo.ShowType.ST_LOCATIONING) {
                if (success) {
                    cityInfo.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
                } else {
                    cityInfo.mShowType = CityWeatherInfo.ShowType.ST_NOSET;
                    MJWidgetManager.scheduleUpdate(Gl.getAppContext(), 1);
                    WeatherData.getAllCityWeathers().remove(cityInfo);
                }
            }

        } else {
            // A null callback changes no state, so the worker keeps waiting until its own limit.
            MojiLog.warn("WeatherUpdater",
                    "location Error, onLocationChanged but location: null");
        }
    }

    /**
     * Sets ignoreCache before refreshing so getUpdateTimestamp sends 0, and restores
     * locationAvailable so an earlier location failure does not cut the next wait short.
     */
    public boolean updateCityIgnoringCache(int cityId, boolean force,
                                           boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
        locationAvailable = true;
        return refreshCity(cityId);
    }

    /**
     * Starts a user-started lookup by name on a CityNameUpdateThread. An index of -99, the
     * m_cityID isLocationCity treats as the location city, restarts location first. cityInfo
     * becomes WeatherData's new-city record, so location callbacks change that record and not a
     * stored city. Always returns true.
     */
    public boolean updateByCityName(int cityId, final String cityName) {
        if (cityId == -99) {// 如果是定位城市

            resetLocation();
        }
        cityInfo = WeatherData.getNewCityInfo();
        manualUpdate = true;
        new CityNameUpdateThread(cityId, cityName, this).start();
        return true;
    }

    /**
     * Entry point for a stored city: points cityInfo at that city, prunes expired background
     * folders, restarts location for the location city, records the manual flag and starts
     * CityUpdateThread. resetLocation must run before the thread starts so waitForLocationJson
     * sees a cleared position and waits for a new one.
     */
    public boolean startCityUpdate(int cityId, boolean manualUpdate) {
        cityInfo = WeatherData.getCityInfo(cityId);
        cleanExpiredBg();
        if (isLocationCity(cityId)) {// 如果是定位城市
            resetLocation();
        }
        this.manualUpdate = manualUpdate;
        new CityUpdateThread(cityId, this).start();
        return true;
    }

    /**
     * Clears the stored position and starts the location client with this listener; until
     * onLocationChanged stores a value 0 callback, isLocationReady stays false.
     */
    public void resetLocation() {
        setLocationJson(null);

        LocationUtil.startLocation(this);

    }


    /**
     * Stamps the city with the current time and persists all cities; onUpdateFinished later reads
     * this stamp to choose ST_OK (stamp above 0) or ST_NEED_BE_UPDATE for a failed city.
     */
    protected void markUpdateTime(int cityId) {

        CityWeatherInfo cityInfo = WeatherData.getCityInfo(cityId);

        cityInfo.mLastUpdateTimeStamp = System.currentTimeMillis();

        Gl.saveCityWeathers();
    }

    /**
     * Only user-started updates show the AQI notification; automatic refreshes stay silent.
     */
    protected void showNotification(int cityId) {
        if (manualUpdate) {
            NotificationUtil.showAqiNotification(cityId);
        }
    }

    /**
     * Runs on the worker thread at the end of every update. It sends a WEATHER_UPDATE event code
     * derived from status, repairs the show type of a city left in ST_UPDATING, posts a
     * WeatherUpdateEvent on the EventBus and, for user-started updates, tells the widgets to
     * refresh. When Gl.isFeatureEnabledStub() is true, city 0 is used whatever status.cityIndex
     * says.
     */
    protected void onUpdateFinished(Result status) {

        CityWeatherInfo cityInfo;
        if (Gl.isFeatureEnabledStub()) {
            cityInfo = WeatherData.getCityInfo(0);
        } else {
            cityInfo = WeatherData.getCityInfo(status.cityIndex);
        }
        boolean success = isSuccess(status);
        if (!success) {
            if (status != null) {
                // Failure codes map to event strings: 1 sends "13", 2 sends "11", 5 sends "14", 7
                // sends "12", and any other code or a null Result sends "15"; success sends "0".
                switch (status.status) {
                    case 1:
                        EventManager.getInstance().send(
                                EVENT_TAG.WEATHER_UPDATE, "13");
                        break;
                    case 2:
                        EventManager.getInstance().send(
                                EVENT_TAG.WEATHER_UPDATE, "11");
                        break;
                    case 5:
                        EventManager.getInstance().send(
                                EVENT_TAG.WEATHER_UPDATE, "14");
                        break;
                    case 7:
                        EventManager.getInstance().send(
                                EVENT_TAG.WEATHER_UPDATE, "12");
                        break;
                    default:
                        EventManager.getInstance().send(
                                EVENT_TAG.WEATHER_UPDATE, "15");
                        break;
                }
            } else {
                EventManager.getInstance().send(
                        EVENT_TAG.WEATHER_UPDATE, "15");
            }


            // A city stuck in ST_UPDATING returns to ST_OK if it was ever updated, otherwise to
            // ST_NEED_BE_UPDATE; e.g. a new city with mLastUpdateTimeStamp 0 ends in
            // ST_NEED_BE_UPDATE.
            if (cityInfo.mShowType == CityWeatherInfo.ShowType.ST_UPDATING) {
                if (cityInfo.mLastUpdateTimeStamp <= 0) {
                    cityInfo.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
                } else {
                    cityInfo.mShowType = CityWeatherInfo.ShowType.ST_OK;
                }
            }
        } else {
            EventManager.getInstance().send(EVENT_TAG.WEATHER_UPDATE, "0");

            // On success the city's index is remembered through Gl.setLastSavedInt.
            Gl.setLastSavedInt(status.cityIndex);

            MojiLog.debug("WeatherUpdater", "download city name");

        }
        // The event carries the whole Result, so subscribers see status, cityIndex and message.
        EventBus.getDefault().post(new WeatherUpdateEvent(status));

        if (status.status == 0) {
            Gl.isTestMode = true;
        }

        // User-started updates broadcast the widget update action to the widget class and also
        // schedule a widget refresh.
        if (manualUpdate) {
            // notify widgets.
            Intent itemClick = new Intent(Gl.getAppContext(), MojiWidget.class);
            itemClick.setAction("com.dradenix.mjweather.widget.update");
            Gl.getAppContext().sendBroadcast(itemClick);
            MJWidgetManager.scheduleUpdate(Gl.getAppContext(), 3);
        }
    }

    /**
     * Outcome of one update step, passed between the request, parse and finish methods. status
     * starts at 1; 0 means success and the builders below use other values such as 2, 4, 5, 6, 7,
     * 8, 9 and 11 for the failure branches. message holds a user-facing string when one is set.
     */
    public static class Result {

        public int status = 1;
        public int cityIndex;
        public String cityName;
        public Object message;
    }


    /**
     * Makes sure the device has a registration code before weather is requested. A stored code
     * that is non-empty and not "0" gives status 0 with no network call; otherwise the register
     * response is split on CRLF and parsed, but only when it has at least two lines and no
     * location is in progress. An exception or a short response returns the default status 1.
     */
    protected Result requestServerStatus() {
        Result status = new Result();
        if (Gl.getUserRegisteredCode().length() > 0 && Gl.getUserRegisteredCode() != null && !"0".equals(Gl.getUserRegisteredCode())) {
            status.status = 0;

        } else {
            try {
                String tmpMsg = MjServerApiImpl.getInstance().register(
                        UrlUtil.buildRegisterUrl(null));

                if (!Util.isEmpty(tmpMsg)) {
                    String[] array = tmpMsg.split("\r\n");
                    if (array.length >= 2 && !isLocating()) {
                        status = parseServerStatus(array);
                    }
                }
            } catch (Exception e) {
                MojiLog.error(WeatherUpdater.class.getSimpleName(), "", e);
            }

        }
        return status;
    }

    /**
     * Reads the register response, whose first line is a code. "0" and "5" store the app version
     * name as partner ID and the second line as the registration code and succeed; "2" gives
     * status 4 with the third line as message when present; "8" keeps status 5 with the
     * no_beta_register message; any other code keeps status 5 with the network_exception message.
     */
    protected Result parseServerStatus(String[] array) {
        Result status = new Result();
        status.status = 5;
        status.message = ResUtil
                .getString2(R.string.network_exception);
        if (array != null && array.length > 0) {
            String code = array[0];

            boolean IS_OK = "0".equals(code);
            boolean IS_CLOSED = "5".equals(code);
            boolean NEED_UPDATE = "2".equals(code);
            boolean NO_BETA_REGISTER = "8".equals(code);
            if (IS_OK || IS_CLOSED) {
                Gl.setPartnerId(Gl.getAppVersionName());
                Gl.setUserRegisteredCode(array[1]);
                status.status = 0;
            } else if (NEED_UPDATE) {
                status.status = 4;
                try {
                    // A missing third line throws ArrayIndexOutOfBoundsException, which is logged,
                    // so status 4 is still returned with the default message.
                    status.message = array[2];
                } catch (Exception e) {
                    MojiLog.error(WeatherUpdater.class.getSimpleName(), e.getMessage());
                }

            } else if (NO_BETA_REGISTER) {
                status.message = ResUtil
                        .getString2(R.string.no_beta_register);
            }

        } else {
            // Runs only for a null or empty array, which requestServerStatus never passes because
            // it needs at least two lines. All cities are reset and city 0 is flagged for an
            // update unless it is already ST_OK.
            WeatherData.resetAllCityInfo();

            if (WeatherData.getCityInfo(0).mShowType != CityWeatherInfo.ShowType.ST_OK) {
                WeatherData.getCityInfo(0).mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
            }
        }

        return status;
    }

    /**
     * Runs updateByServer for a lookup by name. With an empty domain list it tries once; otherwise
     * it tries once per list entry until a Result with status 0 comes back, so three domains give
     * at most three attempts. Exceptions are logged, the last Result is returned, and the list is
     * re-sorted in every case.
     */
    protected Result updateFromDomains(int cityIndex,
                                       String cityName) {
        ArrayList<PushInfo.WeatherDomain> domains = WeatherData.getPushInfo().weatherDomains;
        String defaultDomain = WeatherData.getPushInfo().defaultDemain;

        Result status = new Result();

        try {
            if (domains.isEmpty()) {

                status = updateByServer(cityIndex, cityName);

            } else {

                for (PushInfo.WeatherDomain domain : domains) {
                    status = updateByServer(cityIndex, cityName);

                    if (status == null || status.status != 0) {
                    } else {
                        break;
                    }
                }
            }


        } catch (Exception e) {
            MojiLog.error(WeatherUpdater.class.getSimpleName(), "", e);
        }
        WeatherData.getPushInfo().sortDomains();
        return status;
    }

    /**
     * Drives updateCityWeather across the domain list. For a stored city the domain that succeeded
     * gains a point and ends the loop, and each failure costs a point; for the location city no
     * scores change and a status 2 Result returns at once. A user-started update returns after its
     * first attempt. sortDomains runs at the end so later updates see the new scores.
     */
    protected Result updateCityFromDomains(int cityIndex) {
        ArrayList<PushInfo.WeatherDomain> domains = WeatherData.getPushInfo().weatherDomains;
        String defaultDomain = WeatherData.getPushInfo().defaultDemain;

        Result status = new Result();

        try {
            if (domains.isEmpty()) {

                status = updateCityWeather(cityIndex);

            } else {

                for (PushInfo.WeatherDomain domain : domains) {

                    status = updateCityWeather(cityIndex);
                    if (isLocationCity(cityIndex)) {
                        if (status.status == 2) {
                            return status;
                        }
                    } else {

                        if (status == null || status.status != 0) {
                            // Example: a domain at score 3 that fails drops to 2; one that
                            // succeeds rises to 4 and stops the loop.
                            domain.setScore(domain.score - 1);
                        } else {
                            domain.setScore(domain.score + 1);
                            break;
                        }
                    }
                    // A user-started update never goes past the first domain, so the user waits
                    // for at most one request sequence.
                    if (manualUpdate) {
                        return status;
                    }
                }

                MojiLog.debug("WeatherUpdater", "" + defaultDomain);
                // The two empty branches act as guards: one more attempt after the loop happens
                // only when a default domain is configured and the last Result was null or not 0.
                if (Util.isEmpty(defaultDomain)) {

                } else if (status != null
                        && status.status == 0) {

                } else {
                    status = updateCityWeather(cityIndex);
                }
            }


        } catch (Exception e) {
            MojiLog.error(WeatherUpdater.class.getSimpleName(), "", e);
        }
        WeatherData.getPushInfo().sortDomains();
        return status;
    }

    /**
     * Lookup-by-name path: clears the locating flag, makes sure registration is done, then
     * resolves the city and fetches its weather through queryCityByLocation, whose Result is what
     * the caller receives.
     */
    protected Result updateByServer(int cityId, String cityName) {
        setLocating(false);
        Result result = new Result();
        try {


            result = requestServerStatus();
            if (result != null && result.status == 0) {

            } else {
                result.status = 5;
            }

            result = queryCityByLocation(cityId, cityName);


        } catch (Exception e) {
            MojiLog.error(WeatherUpdater.class.getSimpleName(),
                    "do update error", e);
        }
        return result;
    }

    /**
     * Stored-city path: clears the locating flag, makes sure registration is done, then fetches by
     * position for the location city or by the stored server city ID (m_cityID) for any other. The
     * fetch's Result is returned; exceptions are logged.
     */
    protected Result updateCityWeather(int cityId) {
        setLocating(false);
        Result result = new Result();
        try {


            result = requestServerStatus();
            if (result != null && result.status == 0) {

            } else {
                result.status = 5;
            }

            if (isLocationCity(cityId)) {
                MojiLog.debug("WeatherUpdater", "location weather update");
                result = requestLocationWeather(cityId);
            } else {
                MojiLog.debug("WeatherUpdater", "normal city weather update");
                result = requestWeatherById(
                        WeatherData.getCityInfo(cityId).m_cityID,
                        cityId);
            }


        } catch (Exception e) {
            MojiLog.error(WeatherUpdater.class.getSimpleName(),
                    "do update error", e);
        }
        return result;
    }

    /**
     * The location city is the one whose m_cityID is -99; the location branches in this class rely
     * on this test or on the same constant.
     */
    public boolean isLocationCity(int cityId) {
        return WeatherData.getCityInfo(cityId).m_cityID == -99;
    }

    /**
     * 0 replaces the stored timestamp whenever ignoreCache is set; otherwise the timestamp of the
     * city's cached main info is sent.
     */
    private long getUpdateTimestamp(CityWeatherInfo city) {
        return ignoreCache ? 0 : city.mWeatherMainInfo.mTimeStamp;
    }

    /**
     * Extra parameters attached to every weather detail request: the retry count, uptype 2 for
     * user-started or 1 for automatic updates, the network type and a fixed package name. A JSON
     * error is logged and the keys added so far are still sent.
     */
    private JSONObject buildRequestParams() {
        JSONObject params = new JSONObject();

        try {
            params.put("rtCount", retryCount);
            params.put("uptype", manualUpdate ? 2 : 1);
            params.put("net",
                    CheckApnUtil.getNetworkType(Gl.getAppContext()));
            params.put("pkg", "com.dradenix.tcl");
        } catch (Exception e) {
            MojiLog.debug(this, e);
        }

        return params;
    }

    /**
     * Fetches weather for a city resolved by name or position, passing timestamp 0. HTTP 423 gives
     * status 2 with the city name; 200 requests the city's ad and parses the stream; any other
     * code, 404 included, returns the default status 1 Result. An exception gives status 2 with a
     * message from setErrorResult, or 6 while locating.
     */
    private Result requestWeatherByName(int cityId, String cityName) {
        Result recepit = new Result();
        InputStream is = null;
        try {

            HttpUtil.RequestResult request = MojiAsynClient.getWeatherDetail(cityId, 0,
                    buildRequestParams());




            if (request.statusCode == 423) {

                recepit.cityIndex = cityId;
                recepit.status = 2;
                recepit.cityName = cityName;

            } else if (request.statusCode == 200) {

                AdUtil.getInstance().requestAd(cityId);
                is = request.stream;
                recepit = parseWeatherByName(cityId, cityName, is);
                // Status 8 means the payload's retry flag was 1: the thread waits 5 s and calls
                // this method again. Starting from a count of 0, the third 8 in a row makes
                // retryCount 3 and returns parseWeatherByName with a null stream, i.e. status 1
                // with the network_exception message.
                if (recepit.status == 8) {
                    retryCount++;
                    if (retryCount >= 3) {
                        return parseWeatherByName(cityId, cityName, null);
                    }
                    try {
                        Thread.sleep(1000 * 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recepit = requestWeatherByName(cityId, cityName);
                }

            } else if (request.statusCode == 404) {

            }
        } catch (Exception e) {
            recepit.cityIndex = cityId;
            recepit.status = 2;
            recepit.cityName = cityName;
            setErrorResult(recepit, e);

        }
        return recepit;
    }

    /**
     * Fetches weather for a server city ID and stores it under cityIndex, sending the cached
     * timestamp. 423 gives the date-wrong Result, 200 requests the ad and parses, and any other
     * HTTP code or an exception falls back to fetchFromBackupDomain. An exception first sets
     * status 2 and its message so that Result survives if the backup fails too.
     */
    private Result requestWeatherById(int CityID, int cityIndex) {
        Result recepit = new Result();
        InputStream is = null;
        int statusCode = 0;

        CityWeatherInfo city = WeatherData.getCityInfo(cityIndex);

        try {
            HttpUtil.RequestResult request = MojiAsynClient.getWeatherDetail(CityID,
                    getUpdateTimestamp(city), buildRequestParams());


            if (request.statusCode == 423) {
                recepit = buildDateWrongResult(cityIndex);
            } else if (request.statusCode == 200) {
                AdUtil.getInstance().requestAd(CityID);
                is = request.stream;
                recepit = parseWeatherById(cityIndex, is);
                // Same retry rule as requestWeatherByName: rounds 5 s apart, counted in the shared
                // retryCount field, until a count of 3 makes a null-stream parse return status 1.
                if (recepit.status == 8) {
                    retryCount++;
                    if (retryCount >= 3) {
                        return parseWeatherById(cityIndex, (InputStream) null);
                    }
                    try {
                        Thread.sleep(1000 * 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recepit = requestWeatherById(CityID, cityIndex);
                }
            } else {
                statusCode = request.statusCode;
                recepit.cityIndex = cityIndex;
                recepit = fetchFromBackupDomain(cityIndex, CityID, recepit);
            }
        } catch (Exception e) {
            recepit.cityIndex = cityIndex;
            recepit.status = 2;
            setErrorResult(recepit, e);
            recepit = fetchFromBackupDomain(cityIndex, CityID, recepit);
        }

        return recepit;
    }

    /**
     * A stored position is usable when any one of four checks passes, in this order: coordinates
     * tagged with system 2, CDMA coordinates tagged with system 5, an mcc or mnc value, or
     * coordinates tagged with system 4.
     */
    private boolean hasValidLocation(JSONObject jsonObject) {
        if (hasGpsCoordinate(jsonObject)) {
            return true;
        }
        if (hasCdmaCoordinate(jsonObject)) {
            return true;
        }
        if (hasMccMnc(jsonObject)) {
            return true;
        }
        if (hasOtherCoordinate(jsonObject)) {
            return true;
        }
        return false;
    }

    /**
     * Needs coordinate_system 2 and at least one non-zero coordinate, which is what
     * onLocationChanged writes. A missing key throws, is logged and leaves the defaults of 0, so
     * the check fails; latitude 0 with longitude 0 fails even with system 2.
     */
    private boolean hasGpsCoordinate(JSONObject jsonObject) {
        double lat = 0;
        double lon = 0;
        int coor = 0;
        try {
            lat = jsonObject
                    .getDouble("latitude");
            lon = jsonObject
                    .getDouble("longitude");

            coor = jsonObject
                    .getInt("coordinate_system");
        } catch (Exception e) {
            MojiLog.debug("WeatherUpdater", e.getMessage());
        }
        if (coor == 2
                && (lat != 0 || lon != 0)) {
            return true;
        }

        return false;
    }

    /**
     * Same test as hasGpsCoordinate on the cdma_latitude and cdma_longitude keys, but
     * coordinate_system must be 5.
     */
    private boolean hasCdmaCoordinate(JSONObject jsonObject) {
        double lat = 0;
        double lon = 0;
        int coor = 0;
        try {
            lat = jsonObject.getDouble("cdma_latitude");
            lon = jsonObject.getDouble("cdma_longitude");

            coor = jsonObject
                    .getInt("coordinate_system");
        } catch (Exception e) {
            MojiLog.debug("WeatherUpdater", e.getMessage());
        }
        if (coor == 5
                && (lat != 0 || lon != 0)) {
            return true;
        }

        return false;
    }

    /**
     * Passes when coordinate_system is 4 and the pair is not exactly (1, 1). coordinate_system is
     * read last, so a missing latitude or longitude also leaves coor at 0 and the check fails.
     */
    private boolean hasOtherCoordinate(JSONObject jsonObject) {

        double lat = 0;
        double lon = 0;
        int coor = 0;
        try {
            lat = jsonObject
                    .getDouble("latitude");
            lon = jsonObject
                    .getDouble("longitude");

            coor = jsonObject
                    .getInt("coordinate_system");
        } catch (Exception e) {
            MojiLog.debug("WeatherUpdater", e.getMessage());
        }
        if (coor == 4
                && (lat != 1 || lon != 1)) {
            return true;
        }
        return false;
    }

    /**
     * A non-empty mcc or mnc string is enough; optString gives an empty string for an absent key,
     * so JSON with neither key fails.
     */
    private boolean hasMccMnc(JSONObject jsonObject) {
        return !Util.isEmpty(jsonObject
                .optString("mcc"))
                || !Util.isEmpty(jsonObject
                .optString("mnc"));
    }

    /**
     * Resolves a city before fetching its weather. A null cityName means the location city, so it
     * waits for a position; otherwise the name goes under the location key. The device IP is added
     * and the location query is sent. On HTTP 200 the rc code c selects an error Result and the
     * result object supplies city_id and city_name, then requestWeatherByName fetches that city;
     * any other HTTP code gives an error Result with an empty message.
     */
    private Result queryCityByLocation(int cityId,
                                       String cityName) {
        Result result = new Result();
        HttpUtil.RequestResult request = null;
        try {
            JSONObject locJson = null;
            if (cityName == null) {
                locJson = waitForLocationJson();
            } else {
                locJson = new JSONObject();
                locJson.put("location", cityName);
            }
            locJson.put("ip", Util.getIpAddress());

            request = MojiAsynClient.queryLocation(locJson);
            if (request.statusCode == 200) {
                // load city id and city name.
                InputStream in = request.stream;
                String content = readStream(in);
                JSONObject object = new JSONObject(content);
                JSONObject status = object
                        .optJSONObject("rc");
                if (status != null) {
                    int code = status.optInt("c");
                    if (code != 0) {
                        // Code 2 depends on whether a usable position exists: with none and
                        // location marked unavailable, the permission notice gives status 9; with
                        // one, the server text p gives status 11. Any other non-zero code gives
                        // status 2 with p as message.
                        if (code == 2) {
                            if (!isLocationReady()) {
                                if (!locationAvailable) {
                                    result = buildLocationErrorResult(
                                            ResUtil
                                                    .getString2(R.string.no_location_permission_notice),
                                            cityId,
                                            cityName);
                                }
                            } else {
                                result = buildUnavailableResult(
                                        status.optString("p"),
                                        cityId,
                                        cityName);
                            }
                        } else {
                            result = buildErrorResult(
                                    status.optString("p"),
                                    cityId,
                                    cityName);
                        }
                    }
                }
                JSONObject cityObject = object
                        .optJSONObject("result");

                if (cityObject != null) {
                    // The server's city_id replaces the incoming cityId, so the weather request
                    // below and its Result use the resolved city; without a result object the
                    // original value is kept.
                    cityId = cityObject.optInt("city_id");
                    Gl.setLastTagString(cityObject.optString("city_name"));
                }

                result = requestWeatherByName(cityId, cityName);

            } else {
                result = buildErrorResult("", cityId, cityName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Location-city path: starts from the city ID cached in the city's main info, waits for a
     * position, asks the location service for the current city and takes city_id from the reply.
     * Whenever the final ID is non-zero, weather is fetched by that ID and that Result is
     * returned; the error Results built here reach the caller only when the ID stays 0, e.g.
     * cached ID 0 and no result object in the reply.
     */
    private Result requestLocationWeather(int cityIndex) {

        Result recepit = new Result();
        int cityId = WeatherData.getCityInfo(cityIndex).mWeatherMainInfo.mCityId;
        InputStream is = null;
        try {
            JSONObject locationJson = waitForLocationJson();

            MojiLog.debug("LQDEBUG", String.valueOf(locationJson));
            // An empty or missing position gives the no_location_infomation error through
            // buildErrorResultWithStatus: status 2, 9 when location is unavailable, or 6 while
            // locating.
            if (locationJson != null && locationJson.length() != 0) {
                locationJson.put("ip", Util.getIpAddress());
                // get city id by lon, lat, cdma.
                HttpUtil.RequestResult request = MojiAsynClient
                        .queryLocation(locationJson);
                if (request.statusCode != 200) {
                    recepit = buildErrorResultWithStatus("" + request.statusCode,
                            cityIndex);
                }
                // load city id and city name.
                is = request.stream;
                String content = readStream(is);
                MojiLog.debug("WeatherUpdater", "content=" + content);
                JSONObject object = new JSONObject(content);
                JSONObject status = object
                        .optJSONObject("rc");
                if (status != null) {
                    int code = status.optInt("c");
                    if (code != 0) {
                        if (code == 2) {
                            if (!isLocationReady()) {
                                if (!locationAvailable) {
                                    recepit = buildLocationError(
                                            ResUtil
                                                    .getString2(R.string.no_location_permission_notice),
                                            cityIndex);
                                }
                            } else {
                                recepit = buildUnavailable(
                                        status.optString("p"),
                                        cityIndex);
                            }
                        } else {
                            recepit = buildErrorResultWithStatus(
                                    status.optString("p"),
                                    cityIndex);
                        }
                    }
                }

                JSONObject cityObject = object
                        .optJSONObject("result");
                if (cityObject != null) {
                    cityId = cityObject
                            .optInt("city_id");

                    Gl.setLastTagString(cityObject.optString("city_name"));
                }
            } else {
                recepit = buildErrorResultWithStatus(ResUtil
                        .getString2(R.string.no_location_infomation), cityIndex);
            }

        } catch (Exception e) {
            recepit.cityIndex = cityIndex;
            recepit.status = 2;
            setErrorResult(recepit, e);
        }

        if (cityId != 0) {
            return requestWeatherById(cityId, cityIndex);
        } else {
            return recepit;
        }
    }

    /**
     * Turns an exception into a user message: socket timeouts, connect timeouts and unknown hosts
     * each get their own string, and anything else gets a generic string followed by the
     * exception's simple class name. The status set by the caller is kept unless a location is in
     * progress, in which case it becomes 6.
     */
    private void setErrorResult(Result recepit, Exception e) {
        if (e instanceof SocketTimeoutException) {
            recepit.message = ResUtil
                    .getString2(R.string.socket_time_out);
        } else if (e instanceof ConnectTimeoutException) {
            recepit.message = ResUtil
                    .getString2(R.string.connection_time_out);
        } else if (e instanceof UnknownHostException) {
            recepit.message = ResUtil
                    .getString2(R.string.unknown_host_error);
        } else {
            recepit.message = ResUtil
                    .getString2(R.string.unknown_exception_is)
                    + e.getClass().getSimpleName();
        }
        if (isLocating()) {
            recepit.status = 6;
        }
        MojiLog.debug("WeatherUpdater", "code=" + recepit.status + ",msg="
                + recepit.message);
        MojiLog.debug("WeatherUpdater", e);
    }

    /**
     * Second source for one city: requests a fixed backup path built from the current language's
     * enum name and the city ID with an _2.xml suffix. Only HTTP 200 replaces the Result with a
     * new parse; otherwise the caller's Result is returned unchanged, and a null one becomes
     * status 1 for the given index.
     */
    private Result fetchFromBackupDomain(int index, int CityID,
                                         Result recepit) {
        InputStream is;
        int statusCode;
        try {
            HttpUtil.RequestResult request = HttpUtil
                    .request(
                            "http://cdn.weather.example/pb/"
                                    + Gl.getCurrentLanguage(false).name()
                                    + "/" + CityID + "_2.xml", 0, true);
            MojiLog.debug("WeatherUpdater", "走入第二个域名，请求天气数据");

            statusCode = request.statusCode;
            if (statusCode == 200) {
                is = request.stream;
                recepit = parseWeatherById(index, is);
            }
        } catch (Exception e) {
            MojiLog.error("WeatherUpdater", "", e);
        }
        if (recepit == null) {
            recepit = new Result();
            recepit.cityIndex = index;
            recepit.status = 1;
        }
        return recepit;
    }

    /**
     * Reads the whole stream as UTF-8 and always closes it. Each line gets a CRLF appended, so
     * "a\nb" becomes "a\r\nb\r\n"; an IOException part way through returns what was read up to
     * then.
     */
    public String readStream(InputStream stream) {

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream,
                        Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String data = sb.toString();

        // drop a leading byte order mark
        if (!Util.isEmpty(data) && data.startsWith("\uFEFF")) {
            data = data.substring(1);
        }

        return data;
    }

    /**
     * Gives the worker thread the position to send. With none ready it sleeps in 1 s steps,
     * stopping when one arrives, when onLocationChanged clears locationAvailable, or when count
     * passes 12, which happens after the 13th sleep, so about 13 s at most. Without a position it
     * falls back to LocationUtil.getLocationInfo, stops the client and, unless cell location is
     * disabled, adds GSM cell data, creating an empty JSON if needed. A ready position is returned
     * after stopping the client.
     */
    private JSONObject waitForLocationJson() {

        JSONObject locJson = null;
        if (!isLocationReady()) {
            int count = 0;
            // wait up to 12 seconds for a location fix
            while (!isLocationReady()) {
                try {
                    Thread.sleep(1000);
                    ++count;
                    if (count > 12
                            || !locationAvailable) {
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
            }
            if (!isLocationReady()) {

                setLocationJson(LocationUtil.getLocationInfo(
                        Gl.getAppContext(), manualUpdate));
            }
            LocationUtil.stopLocation(this);

            locJson = getLocationJson();
            if (!Util
                    .isCellLocationDisabled(Gl.getAppContext())) {
                if (locJson == null) {
                    locJson = new JSONObject();
                }

                LocationUtil.putGsmCellInfo(
                        Gl.getAppContext(), locJson);
            }
        } else {
            LocationUtil.stopLocation(this);
            locJson = getLocationJson();
        }
        return locJson;
    }

    /**
     * Ready means a stored position that passes hasValidLocation; a null position is never ready.
     */
    private boolean isLocationReady() {
        boolean success = false;
        JSONObject locationJson = getLocationJson();
        if (locationJson != null) {
            success = hasValidLocation(locationJson);
        }
        return success;
    }

    /**
     * The Result builders share one rule: the status they set, 2 here, is replaced by 6 while a
     * location is in progress. message is the error text joined with an empty string, so a null
     * error becomes "null".
     */
    private Result buildErrorResult(String error, int cityIndex,
                                    String cityName) {
        Result result = new Result();
        result.cityIndex = cityIndex;
        result.cityName = cityName;
        result.status = 2;
        result.message = error + "";
        if (isLocating()) {
            result.status = 6;
        }
        return result;
    }

    /**
     * Like buildErrorResult without a city name, but uses status 9 instead of 2 when
     * locationAvailable is false; 6 still wins while locating.
     */
    private Result buildErrorResultWithStatus(String error, int cityIndex) {
        Result result = new Result();
        result.cityIndex = cityIndex;
        result.status = 2;
        if (!locationAvailable) {
            result.status = 9;
        }

        result.message = error + "";
        if (isLocating()) {
            result.status = 6;
        }
        return result;
    }

    /**
     * Always status 9, or 6 while locating; used with the permission notice when no usable
     * position exists and location is unavailable.
     */
    private Result buildLocationErrorResult(String error, int cityIndex,
                                            String cityName) {
        Result result = new Result();
        result.cityIndex = cityIndex;
        result.status = 9;
        result.message = error + "";
        result.cityName = cityName;
        if (isLocating()) {
            result.status = 6;
        }
        return result;
    }

    /**
     * Index-only form of buildLocationErrorResult, used for the stored location city.
     */
    private Result buildLocationError(String error, int cityIndex) {
        Result result = new Result();
        result.cityIndex = cityIndex;
        result.status = 9;

        result.message = error + "";
        if (isLocating()) {
            result.status = 6;
        }
        return result;
    }

    /**
     * Status 11 with the server's p text; used when the server reports code 2 even though a usable
     * position exists.
     */
    private Result buildUnavailableResult(String error, int cityIndex,
                                          String cityName) {
        Result result = new Result();
        result.cityIndex = cityIndex;
        result.cityName = cityName;
        result.status = 11;
        result.message = error + "";
        if (isLocating()) {
            result.status = 6;
        }

        return result;
    }

    /**
     * Index-only form of buildUnavailableResult, used for the stored location city.
     */
    private Result buildUnavailable(String error, int cityIndex) {
        Result result = new Result();
        result.cityIndex = cityIndex;
        result.status = 11;
        result.message = error + "";
        if (isLocating()) {
            result.status = 6;
        }
        return result;
    }

    /**
     * Status 1 with the msg_weather_data_date_wrong string; built when the weather detail request
     * for a stored city answers HTTP 423.
     */
    private Result buildDateWrongResult(int cityIndex) {
        Result result = new Result();
        result.cityIndex = cityIndex;
        result.status = 1;
        result.message = Gl.getAppContext().getString(
                R.string.msg_weather_data_date_wrong);
        if (isLocating()) {
            result.status = 6;
        }

        return result;
    }

    /**
     * The default outcome is status 1 with the network_exception message, and a null stream keeps
     * it, which is how the retry limit in requestWeatherByName reports failure. A stream is parsed
     * and stored by saveWeatherByName unless a location is in progress, which gives status 6
     * without reading it.
     */
    private Result parseWeatherByName(int cityIndex, String cityName,
                                      InputStream is) {
        Result recepit = new Result();
        recepit.cityIndex = cityIndex;
        recepit.status = 1;
        recepit.message = ResUtil
                .getString2(R.string.network_exception);
        recepit.cityName = cityName;
        if (is != null) {

            if (!isLocating()) {
                recepit = saveWeatherByName(cityIndex, cityName,
                        is, recepit);
            } else {
                recepit.status = 6;
            }
        }

        return recepit;
    }

    /**
     * Same defaults as parseWeatherByName; applyWeatherData writes the status into the same
     * Result. After applying data for the location city, subscription info is uploaded when the
     * push city ID differs from the current city ID.
     */
    private Result parseWeatherById(int cityIndex, InputStream is) {
        Result recepit = new Result();
        recepit.cityIndex = cityIndex;
        recepit.status = 1;
        recepit.message = ResUtil
                .getString2(R.string.network_exception);

        if (is != null) {
            if (!isLocating()) {
                applyWeatherData(cityIndex, is, recepit);
                MojiLog.debug("aaa",
                        "isLocation(cityIndex) = " + isLocationCity(cityIndex) + ";" + "Gl.getPushCityID()="
                                + Gl.getPushCityId() +
                                ";WeatherData.getCurrentCityID()=" + WeatherData.getCurrentCityID());
                if (isLocationCity(cityIndex) && Gl.getPushCityId() != WeatherData.getCurrentCityID()) {
                    Gl.uploadSubscribeInfo();
                }
            } else {
                recepit.status = 6;
            }
        }

        return recepit;
    }

    /**
     * Parses festival data from the payload; a non-null result replaces WeatherData.festivalData
     * and is serialized to weatherFestival.ser. Failures are only logged, so a bad festival
     * section never stops the weather update.
     */
    private void cacheFestival(MojiWeather.Weather wea) {
        MojiLog.debug("qqq", "data fes = " + wea.getFestivalList());

        try {
            FestivalData fes = WeatherDataParser.parseFestival(wea);
            if (fes != null) {
                WeatherData.festivalData = fes;
                FileUtil.saveObject(fes, "weatherFestival.ser");
            }
        } catch (Exception e) {
            MojiLog.warn(this, e);
        }
    }

    /**
     * Like cacheFestival for splash data, but also hands the splash list to SplashShowUtil before
     * saving weatherSplash.ser.
     */
    private void cacheSplash(MojiWeather.Weather wea) {

        MojiLog.debug("qqq", "data splash = " + wea.getSplashList());
        try {
            SplashData sp = WeatherDataParser.parseSplash(wea);
            if (sp != null) {
                WeatherData.splashData = sp;
                SplashShowUtil.updateSplashs(sp.splashs);
                FileUtil.saveObject(sp, "weatherSplash.ser");
            }
        } catch (Exception e) {
            MojiLog.warn(this, e);
        }
    }

    /**
     * Like cacheFestival for version data, saved as weatherVersion.ser.
     */
    private void cacheVersion(MojiWeather.Weather wea) {
        try {
            VersionData version = WeatherDataParser.parseVersion(wea);
            if (version != null) {
                WeatherData.versionData = version;
                FileUtil.saveObject(version, "weatherVersion.ser");
            }
        } catch (Exception e) {
            MojiLog.warn(this, e);
        }
    }

    /**
     * Stores weather fetched by name or position as rows of a content provider. A retry flag of 1
     * on the first detail gives status 8. Otherwise the festival, splash and version caches are
     * refreshed, the payload is parsed into a new record and merged into cityInfo, one row per
     * trend day is written, a broadcast with query_status 1 names the city, and the record is
     * saved. A failed parse or an exception gives status 7.
     */
    private Result saveWeatherByName(int cityIndex,
                                     String cityName, InputStream is, Result recepit) {
        // The target is WeatherData's new-city record, or the current city when
        // Gl.isFeatureEnabledStub() is true.
        CityWeatherInfo cityInfo = WeatherData.getNewCityInfo();
        if (Gl.isFeatureEnabledStub()) {
            cityInfo = WeatherData.getCurrentCityInfo();
        }
        try {
            MojiWeather.Weather wea = MojiWeather.Weather.parseFrom(is);
            MojiLog.debug(this, "Weather data = " + wea);
            // getDetail(0) needs at least one detail; an empty list throws and ends as status 7
            // through the catch.
            if (wea.getDetail(0).getRetry() == 1) {
                recepit.status = 8;
            } else {

                CityWeatherInfo localCityInfo = new CityWeatherInfo();
                cacheFestival(wea);
                cacheSplash(wea);
                cacheVersion(wea);

                if (WeatherDataParser
                        .parseWeather(wea, localCityInfo)) {
                    recepit.status = 0;
                    WeatherData.mergeWeatherInfo(cityInfo, localCityInfo);
                    ContentResolver cr = Gl.getAppContext()
                            .getContentResolver();

                    // Each trend day i gets a WeatherOtherData view and a row with day = i; e.g.
                    // three trend entries give three rows in each of the two URIs below.
                    for (int i = 0; i < cityInfo.mWeatherTrendInfoList.size(); i++) {
                        WeatherOtherData weather = new WeatherOtherData(
                                cityInfo, i);
                        ContentValues rowValues = new ContentValues(5);

                        // A non-null cityName marks a named city (is_location "0", city_id =
                        // cityIndex); null marks the location city (is_location "1", city_id -99).
                        if (cityName != null) {
                            weather.setIs_location("0");
                            rowValues.put("city_id", cityIndex);
                        } else {
                            weather.setIs_location("1");
                            rowValues.put("city_id", -99);
                        }

                        rowValues.put("city_name", weather.city);
                        rowValues.put("internal", cityInfo.getCityID());
                        // update_time is whole seconds, e.g. 123456 ms becomes 123.
                        rowValues
                                .put("update_time", Long.valueOf(System
                                        .currentTimeMillis() / 1000).intValue());
                        rowValues.put("weather_info",
                                JSONHelper.toJson(weather));
                        rowValues.put("city", weather.city);
                        rowValues.put("max_temperature",
                                weather.max_temperature);
                        rowValues.put("min_temperature",
                                weather.min_temperature);
                        rowValues.put("temperature_unit",
                                weather.temperature_unit);
                        rowValues.put(
                                "condition",
                                weather.condition);
                        rowValues.put("condition_code",
                                weather.condition_code);
                        rowValues.put("pm25_level",
                                weather.pm25_level);
                        rowValues.put("pm25_value", weather.pm25_value);
                        rowValues.put("last_update",
                                weather.last_update);
                        rowValues.put(
                                "current_temperature",
                                weather.current_temperature);
                        rowValues.put(
                                "current_wind_direction",
                                weather.current_wind_direction);
                        rowValues.put(
                                "current_wind_force",
                                weather.current_wind_force);
                        rowValues.put("current_condition",
                                weather.current_condition);
                        Integer conditionCode = null;
                        try {
                            conditionCode = Integer.valueOf(weather.current_condition_code);
                        } catch (NumberFormatException ignored) {
                            // not a number: the column stays empty
                        }
                        rowValues.put(
                                "current_condition_code",
                                conditionCode);
                        rowValues.put("current_humidity",
                                weather.current_humidity);
                        rowValues.put("is_location",
                                weather.is_location);
                        rowValues.put("day", i);

                        // Each row is written by update first and insert only when no row changed.
                        // This happens twice with the same values, once on the location or
                        // city-name URI and once on its Query form.
                        int insertId = 0;
                        int homeInsertId;
                        if (cityName == null) {
                            insertId = cr.update(
                                    WeatherDbData.getLocationUri(), rowValues, null, null);
                        } else {
                            insertId = cr.update(
                                    WeatherDbData.getCityNameUri(cityName),
                                    rowValues, null, null);

                        }

                        if (insertId == 0) {

                            if (cityName == null) {
                                cr.insert(
                                        WeatherDbData.getLocationUri(),
                                        rowValues);
                            } else {
                                cr.insert(
                                        WeatherDbData.getCityNameUri(cityName),
                                        rowValues);
                            }

                        }

                        if (cityName == null) {
                            homeInsertId = cr.update(
                                    WeatherDbData.getLocationUriQuery(), rowValues, null,
                                    null);
                        } else {
                            homeInsertId = cr.update(
                                    WeatherDbData.getCityNameUriQuery(cityName),
                                    rowValues, null, null);
                        }

                        if (homeInsertId == 0) {
                            if (cityName == null) {
                                cr.insert(
                                        WeatherDbData.getLocationUriQuery(),
                                        rowValues);
                            } else {
                                cr.insert(
                                        WeatherDbData.getCityNameUriQuery(cityName),
                                        rowValues);
                            }
                        }
                    }

                    // The broadcast tells listeners which city now has data; for the location city
                    // the merged record's name is sent because no name was given.
                    Intent intent = new Intent();
                    if (cityName == null) {
                        intent.setAction("com.yunos.weather.GET_LOCATION_WEATHER_BROADCAST");

                    } else {
                        intent.setAction("com.yunos.weather.GET_CITY_WEATHER_BROADCAST");
                    }
                    intent.putExtra("query_status", 1);
                    if (cityName != null) {
                        intent.putExtra("city_name", cityName);
                    } else {
                        intent.putExtra("city_name", cityInfo.mCityName);
                    }

                    Gl.getAppContext().sendBroadcast(intent);
                    WeatherData.saveWeatherData(cityInfo);
                } else {
                    cityInfo.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
                    recepit.status = 7;
                }
            }
        } catch (Exception e) {
            MojiLog.error(WeatherUpdater.class.getSimpleName(),
                    "Update weather ", e);
            recepit.status = 7;
        }
        return recepit;
    }

    /**
     * Applies a payload to a stored city. After the retry check and the cache refresh, a good
     * parse is merged into the city, the notification is shown for user-started updates, voice and
     * ad downloads start, the city is stamped and saved, the icon provider row is written, the
     * today widget is refreshed and an update is broadcast. The status ends as 0, 7 or 8; the
     * boolean is false only when an exception was caught.
     */
    private boolean applyWeatherData(int cityIndex,
                                     InputStream is, Result recepit) {
        boolean result = true;
        CityWeatherInfo cityInfo = WeatherData.getCityInfo(cityIndex);

        try {
            MojiWeather.Weather wea = MojiWeather.Weather.parseFrom(is);
            MojiLog.debug(this, "Weather data = " + wea);
            if (wea.getDetail(0).getRetry() == 1) {
                recepit.status = 8;
            } else {
                CityWeatherInfo localCityInfo = new CityWeatherInfo();
                /**
                 * 缓存节日数据
                 */

                cacheFestival(wea);
                cacheSplash(wea);

                /**
                 *  缓存版本信息
                 */
                cacheVersion(wea);

                if (WeatherDataParser
                        .parseWeather(wea, localCityInfo)) {
                    recepit.status = 0;
                    WeatherData.mergeWeatherInfo(cityInfo, localCityInfo);
                    showNotification(cityIndex);
                    // The voice downloads read the new parse (localCityInfo) while the ad updaters
                    // read the merged cityInfo; all of them start their own threads and do not
                    // block this one.
                    downloadVoice1Ad(localCityInfo);
                    downloadVoice0Ad(localCityInfo);

                    updateWeatherBgAd(cityInfo);
                    updateWeatherBgOrgAd(cityInfo);
                    updateCouponAd(cityInfo);
                    updateSpriteAd(cityInfo);

                    // markUpdateTime runs before saveWeatherData and sets the stamp
                    // onUpdateFinished reads when deciding a failed city's show type.
                    markUpdateTime(cityIndex);
                    WeatherData.saveWeatherData(cityInfo);

                    // The icon provider row is keyed by city_id: update first, then insert with
                    // city_id added when nothing matched. temp is the current temperature in the
                    // user's unit and weather_id comes from getWeatherIconId.
                    ContentResolver cr = Gl.getAppContext().getContentResolver();
                    ContentValues rowValues = new ContentValues(3);
                    rowValues.put(
                            "temp",
                            UNIT_TEMP.getValueStringByCurrentUnitTemp(
                                    cityInfo.mWeatherMainInfo.mCurrentTemperature,
                                    false));
                    rowValues.put("weather_id", getWeatherIconId(cityInfo));
                    int homeInsertId = cr.update(IconProvider.getContentUri(),
                            rowValues, "city_id=?",
                            new String[]{String.valueOf(cityInfo.m_cityID)});
                    if (homeInsertId == 0) {
                        rowValues.put("city_id", cityInfo.m_cityID);
                        cr.insert(IconProvider.getContentUri(), rowValues);
                    }

                    // The today widget follows the location city; with no location city it follows
                    // the first city instead, and other cities never change it.
                    if (cityInfo.m_cityID == -99) {
                        // location
                        updateTodayWidget(cityInfo);
                    } else if (!WeatherData.hasLocationCity()) {

                        if (WeatherData.isFirstCity(cityInfo)) {
                            updateTodayWidget(cityInfo);
                        }
                    }
                    broadcastWeatherUpdate(cityInfo);
                } else {
                    cityInfo.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
                    recepit.status = 7;
                }
            }
        } catch (Exception e) {
            MojiLog.error(WeatherUpdater.class.getSimpleName(),
                    "Update weather ", e);
            recepit.status = 7;
            result = false;
        }
        return result;
    }

    /**
     * Writes today's figures into the single row with _id 0 of the provider's weather URI. Only
     * the trend entry whose mDate equals today as yyyy/MM/dd in the default locale and zone is
     * used; the method returns after the first match and writes nothing if none matches.
     */
    private void updateTodayWidget(CityWeatherInfo cityInfo) {
        String todayTimeStr = new SimpleDateFormat("yyyy/MM/dd",
                Locale.getDefault()).format(new Date());
        for (WeatherTrendInfo trendInfo : cityInfo.mWeatherTrendInfoList) {
            if (!todayTimeStr.equals(trendInfo.mDate)) {
                continue;
            }
            ContentResolver cr = Gl.getAppContext()
                    .getContentResolver();
            ContentValues rowValues = new ContentValues(10);
            int id = 0;

            rowValues.put("_id", id);
            rowValues.put(
                    "condition_weather_type",
                    cityInfo.mWeatherMainInfo.mWeatherDescription);
            rowValues.put("condition_weather_id",
                    cityInfo.mWeatherMainInfo.mWeatherId);
            rowValues.put("last_update", Long.valueOf(
                    cityInfo.mWeatherMainInfo.mUpdateTimeMillis / 1000).intValue());
            if (cityInfo.m_cityID == -99) {
                rowValues.put("is_location", "1");
            } else {
                rowValues.put("is_location", "0");
            }

            rowValues.put("city_name",
                    cityInfo.mWeatherMainInfo.mCityName);

            // Centigrade values are stored as they are with temperature_unit "0"; any other unit
            // converts each value through UNIT_TEMP to a string, parses it back to an Integer and
            // stores temperature_unit "1". A converted string that is not a whole number throws
            // NumberFormatException, which reaches applyWeatherData's catch and ends as status 7.
            if (Gl.getTempUnit() == UNIT_TEMP.CENTIGRADE) {
                rowValues.put("condition_temperature", cityInfo
                        .mWeatherMainInfo.mCurrentTemperature);
                rowValues.put(
                        "day_max_temperature",
                        trendInfo.mHighTemperature);
                rowValues.put(
                        "day_min_temperature",
                        trendInfo.mLowTemperature);
                rowValues.put("temperature_unit", "0");
            } else {
                rowValues.put(
                        "condition_temperature",
                        new Integer(
                                UNIT_TEMP
                                        .getValueStringByCurrentUnitTemp(
                                                cityInfo.mWeatherMainInfo.mCurrentTemperature,
                                                false)));
                rowValues.put(
                        "day_max_temperature",
                        new Integer(
                                UNIT_TEMP
                                        .getValueStringByCurrentUnitTemp(
                                                trendInfo.mHighTemperature,
                                                false)));
                rowValues.put(
                        "day_min_temperature",
                        new Integer(
                                UNIT_TEMP
                                        .getValueStringByCurrentUnitTemp(
                                                trendInfo.mLowTemperature,
                                                false)));
                rowValues.put("temperature_unit", "1");
            }

            String todayUri = "content://"
                    + TclProvider.authority
                    + "/weather";

            Uri today = Uri.parse(todayUri);

            // Update-then-insert keeps exactly one today row, the one with _id 0.
            int insertId = cr.update(today, rowValues,
                    "_id=?",
                    new String[]{String.valueOf(0)});
            if (insertId == 0) {
                cr.insert(today, rowValues);
            }

            return;
        }
    }

    /**
     * is_location is true only for the location city (ID -99); city_name is the merged record's
     * name.
     */
    private void broadcastWeatherUpdate(CityWeatherInfo cityInfo) {
        Intent intent = new Intent();
        intent.setAction("com.tcl.weather.WEATHER_UPDATE_BROADCAST");
        if (cityInfo.m_cityID == -99) {
            intent.putExtra("is_location", true);
        } else {
            intent.putExtra("is_location", false);
        }

        intent.putExtra("city_name",
                cityInfo.mWeatherMainInfo.mCityName);
        Gl.getAppContext().sendBroadcast(intent);
    }

    /**
     * Maps the city's weather to an icon code: UiUtil gives an icon index from the weather ID and
     * day or night, then this switch folds indexes into codes 0 to 7 by day and the same code plus
     * 100 at night. Example: index 5 gives 2 by day and 102 at night; index 31 gives 6 and 106.
     * Indexes with no case, such as 11, 12 or 33, fall to 1 or 101, the same pair as 3, 4 and 40.
     */
    private int getWeatherIconId(CityWeatherInfo cityInfo) {
        int weatherIconId = 1;
        boolean time = UiUtil
                .isDay(cityInfo);
        int weatherId = cityInfo.mWeatherMainInfo.mWeatherId;
        int newWeatherId = UiUtil.getWeatherIconIndex(weatherId, time);

        switch (newWeatherId) {
            case 1:
            case 2:
                weatherIconId = time ? 0 : 100;
                break;
            case 3:
            case 4:
                weatherIconId = time ? 1 : 101;
                break;
            case 5:
                weatherIconId = time ? 2 : 102;
                break;
            case 6:
            case 7:
                weatherIconId = time ? 3 : 103;
                break;
            case 8:
                weatherIconId = time ? 7 : 107;
                break;
            case 9:
            case 10:
                weatherIconId = time ? 4 : 104;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                weatherIconId = time ? 3 : 103;
                break;
            case 19:
            case 20:
                weatherIconId = time ? 4 : 104;
                break;
            case 21:
            case 22:
                weatherIconId = time ? 4 : 104;
                break;
            case 23:
            case 24:
            case 25:
            case 26:
                weatherIconId = time ? 4 : 104;
                break;
            case 27:
            case 28:
                weatherIconId = time ? 5 : 105;
                break;
            case 29:
            case 30:
                weatherIconId = time ? 3 : 103;
                break;
            case 31:
                weatherIconId = time ? 6 : 106;
                break;
            case 32:
                weatherIconId = time ? 5 : 105;
                break;
            case 40:
                weatherIconId = time ? 1 : 101;
                break;
            default:
                if (time) {
                    weatherIconId = 1;

                } else {
                    weatherIconId = 101;
                }
                break;
        }
        return weatherIconId;
    }


    /**
     * Decides whether an ad end time in epoch milliseconds has passed. MojiDateUtil's format time
     * zone is set to that of the last forced city, the time is formatted with the yyyy/MM/dd HH:mm
     * pattern, parsed back and compared with now. -1 never expires, and any exception counts as
     * not expired.
     */
    private boolean isCacheExpired(long cacheExTime) {
        boolean expired = false;

        try {
            Date date = new Date(cacheExTime);
            TimeZone mTimeZoneW;
            mTimeZoneW = TimeZone
                    .getTimeZone(WeatherData
                            .getCityInfo(Gl.getLastForceCityIndex())
                            .mWeatherMainInfo.mTimezone);

            MojiDateUtil
                    .setFormatTimeZone(mTimeZoneW,
                            "yyyy/MM/dd HH:mm");

            Calendar afterCal = Calendar.getInstance();
            String dates = MojiDateUtil.formatDate(date,
                    "yyyy/MM/dd HH:mm");
            Date afterEtime = MojiDateUtil.parseDate(
                    dates, "yyyy/MM/dd HH:mm");
            afterCal.setTime(afterEtime);

            Calendar nowCal = Calendar.getInstance();

            if (cacheExTime != -1 && nowCal.after(afterCal)) {

                expired = true;
            }

        } catch (Exception e) {
            MojiLog.debug(this, "", e);
        }
        return expired;
    }


    /**
     * Returns false only when a default background MD5 is stored and the URL contains it; an empty
     * stored MD5 or a URL without it counts as different, which makes updateWeatherBgOrgAd clear
     * its folder.
     */
    private boolean isDifferentCityName(String url) {

        String weatherBgMd5 = Gl.getWeatherBgDefaultMd5();

        if (!Util.isEmpty(weatherBgMd5) && !Util.isEmpty(weatherBgMd5) && !url.contains(weatherBgMd5)) {
            return true;
        }

        if (Util.isEmpty(weatherBgMd5)) {
            return true;
        }

        return false;
    }

    /**
     * Handles the weather_bg_ad_0 ad. For a usable ad (an item with a url and forceUpdate 0) it
     * takes the file name before .zip, uses its part before the first underscore as the city name
     * for the callback, and uses the last 32 characters of the URL as the key that names the
     * folder under the app's files directory. The key is linked to the city and its end time
     * recorded unless expired. Any other ad state deletes the folder.
     */
    private void updateWeatherBgAd(final CityWeatherInfo cityInfo) {

        Advertisement.AdInfo oAd = cityInfo.mAdvertisement.getAdInfo("weather_bg_ad_0");
        if (oAd != null
                && null != oAd.item && !Util.isEmpty(oAd.item.url) && oAd.forceUpdate == 0) {
            String fileName1 = new File(oAd.item.url).getName();
            // The file name must contain .zip: otherwise indexOf gives -1, substring throws and
            // applyWeatherData ends with status 7. E.g. a URL ending in city_x.zip gives
            // currentMD5 city_x and cityName city.
            String currentMD5 = fileName1.substring(0, fileName1.indexOf(".zip"));
            String cityName = currentMD5.split("_")[0];
            // Constants.WEATHER_AD_BG is a shared static path rewritten on each call, so the else
            // branch below deletes whatever folder it last pointed to.
            Constants.WEATHER_AD_BG = Gl.getAppContext().getFilesDir() + "/WeatherBg" + oAd.item.url.substring(oAd.item.url.length() - 32, oAd.item.url.length()) + "/";
            Gl.setWeatherBgAdRelation(cityInfo.m_cityID + "", oAd.item.url.substring(oAd.item.url.length() - 32, oAd.item.url.length()));


            if (!isCacheExpired(oAd.endTime)) {
                // The ad map keeps end times by key; cleanExpiredBg deletes a folder once the
                // current time is more than 30 days past that end time.
                Gl.setAdMapValue(oAd.item.url.substring(oAd.item.url.length() - 32, oAd.item.url.length()), oAd.endTime);
            }

            // A download needs the unpacked folder to be missing, and either Wi-Fi or a 4G or 3G
            // connection with item.description "0" (&& binds tighter than ||), plus downloads
            // allowed and the ad not expired.
            if (!new File(Constants.WEATHER_AD_BG + currentMD5).exists() && (Util.isWifiNetwork(Gl.getAppContext()) || (Util.getNetworkTypeName(Gl.getAppContext()).equals("4G")
                    || Util.getNetworkTypeName(Gl.getAppContext()).equals("3G")) && (oAd.item.description != null && oAd.item.description.equals("0"))) && !Util.isDownloadForbidden() && !isCacheExpired(oAd.endTime)) {
                DownLoadFileAndUnZip htread = new DownLoadFileAndUnZip(oAd.item.url, Constants.WEATHER_AD_BG, new WeatherDataDownloadCallback(this, cityName));
                htread.start();
                MojiLog.debug("WeatherUpdater", "Start DownLoad weatherbg AD File");
                MojiLog.debug("chao", "1url:" + oAd.item.url);
            }
        } else {
            MojiLog.debug("chao", "1forceUpdate:删除");
            FileUtil.deleteDirectory(Constants.WEATHER_AD_BG);
        }
    }

    /**
     * 清除多余缓存文件
     */
    private void cleanExpiredBg() {
        // Map values are the end times written by updateWeatherBgAd, so an entry and its folder go
        // once now minus that end time exceeds 2592000000 ms (30 × 24 × 3600 × 1000). Removing
        // through the iterator avoids ConcurrentModificationException while looping.
        Map<String, Long> map = Gl.getAdMap();

        for (Iterator<String> iter = map.keySet().iterator();
             iter.hasNext(); ) {
            String key = iter.next();
            // older than 30 days
            if (System.currentTimeMillis() - map.get(key) > 2592000000L) {
                FileUtil.deleteDirectory(Gl.getAppContext().getFilesDir() + "/WeatherBg" + key + "/");
                iter.remove();

            }
        }
    }

    /**
     * Handles the weather_bg_0 ad stored under Constants.sWeatherBgOrg, and does nothing unless
     * external storage is mounted. An expired ad or a URL not matching the stored default MD5
     * wipes the folder first; a download then starts only on Wi-Fi, with downloads allowed, the ad
     * not expired and this file's folder missing. An unusable ad also wipes the folder.
     */
    private void updateWeatherBgOrgAd(final CityWeatherInfo cityInfo) {

        Advertisement.AdInfo oAd = cityInfo.mAdvertisement.getAdInfo("weather_bg_0");
        if (oAd != null
                && null != oAd.item && !Util.isEmpty(oAd.item.url) && oAd.forceUpdate == 0) {

            String externalSDCard = Environment.getExternalStorageState();
            if (!externalSDCard.equals(Environment.MEDIA_MOUNTED)) {
                MojiLog.debug("chao", "2externalSDCard");
                return;
            }

            String fileName1 = new File(oAd.item.url).getName();
            String currentMD5 = fileName1.substring(0, fileName1.indexOf(".zip"));


            File TOC_AD_KEY = new File(
                    Constants.sWeatherBgOrg + currentMD5);

            if (isCacheExpired(oAd.endTime) || isDifferentCityName(oAd.item.url)) {
                FileUtil.deleteDirectory(Constants.sWeatherBgOrg);
                MojiLog.debug("chao", "2afterTIme:删除");
            }

            if (!TOC_AD_KEY.exists() && Util.isWifiNetwork(Gl.getAppContext()) && !Util.isDownloadForbidden() && !isCacheExpired(oAd.endTime)) {

                DownLoadFileAndUnZip htread = new DownLoadFileAndUnZip(oAd.item.url, Constants.sWeatherBgOrg, new UnzipCallback(this));
                htread.start();
                MojiLog.debug("WeatherUpdater", "Start DownLoad weatherbg AD File");

                MojiLog.debug("chao", "2url:" + oAd.item.url);
            }
        } else {
            MojiLog.debug("chao", "2forceUpdate:删除");
            FileUtil.deleteDirectory(Constants.sWeatherBgOrg);
        }
    }

    /**
     * Handles the coupon_0 ad by its icon URL; the local file is the icon's file name plus .png.
     * An expired ad deletes the coupon folder; otherwise the icon is downloaded when missing and
     * downloads are allowed. An unusable ad also deletes the folder.
     */
    private void updateCouponAd(CityWeatherInfo cityInfo) {

        Advertisement.AdInfo oAd = cityInfo.mAdvertisement.getAdInfo("coupon_0");
        if (oAd != null
                && null != oAd.item && !Util.isEmpty(oAd.item.icon) && oAd.forceUpdate == 0) {
            MojiLog.debug("chao", "advertiseMent:" + oAd.item.icon);
            MojiLog.debug("chao", "advertiseMent:" + oAd.item.url);
            String fileName1 = new File(oAd.item.icon).getName();
            String currentMD5 = fileName1 + ".png";

            File TOC_AD_KEY = new File(
                    Constants.WEATHER_AD_COUPON + currentMD5);

            if (isCacheExpired(oAd.endTime)) {
                FileUtil.deleteDirectory(Constants.WEATHER_AD_COUPON);
            } else {
                if (!TOC_AD_KEY.exists() && !Util.isDownloadForbidden()) {
                    DownLoadFile htread = new DownLoadFile(oAd.item.icon, Constants.WEATHER_AD_COUPON, ".png", new CouponDownloadCallback(this));
                    htread.start();
                }
            }
        } else {

            FileUtil.deleteDirectory(Constants.WEATHER_AD_COUPON);
        }


    }

    /**
     * Handles sprite_0, which needs both an icon and an image: each file is named after its URL
     * plus .png in the sprite folder and downloaded on its own when missing, with a callback that
     * holds the expected file name. Expiry or an unusable ad deletes the whole folder.
     */
    private void updateSpriteAd(CityWeatherInfo cityInfo) {
        Advertisement.AdInfo oAd = cityInfo.mAdvertisement.getAdInfo("sprite_0");
        if (oAd != null
                && null != oAd.item && null != oAd.item.image && !Util.isEmpty(oAd.item.icon) && oAd.forceUpdate == 0) {
            MojiLog.debug("chao", "downloadSpriteAd:" + oAd.item.icon);
            MojiLog.debug("chao", "downloadSpriteAd:" + oAd.item.url);
            MojiLog.debug("chao", "downloadSpriteAd:" + oAd.item.image.image);
            String fileNameSprite = new File(oAd.item.icon).getName();
            String spriteMD5 = fileNameSprite + ".png";

            String fileNameSpriteBg = new File(oAd.item.image.image).getName();
            String SpriteBgMD5 = fileNameSpriteBg + ".png";

            File TOCSprite_AD_KEY = new File(Constants.WEATHER_AD_SPRITE + spriteMD5);
            File TOCSpriteBg_AD_KEY = new File(Constants.WEATHER_AD_SPRITE + SpriteBgMD5);

            if (isCacheExpired(oAd.endTime)) {
                FileUtil.deleteDirectory(Constants.WEATHER_AD_SPRITE);
            } else {
                if (!TOCSprite_AD_KEY.exists() && !Util.isDownloadForbidden()) {
                    DownLoadFile htread = new DownLoadFile(oAd.item.icon, Constants.WEATHER_AD_SPRITE, ".png", new SpriteIconDownloadCallback(this, spriteMD5));
                    htread.start();

                }

                if (!TOCSpriteBg_AD_KEY.exists() && !Util.isDownloadForbidden()) {
                    DownLoadFile htread = new DownLoadFile(oAd.item.image.image, Constants.WEATHER_AD_SPRITE, ".png", new SpriteBgDownloadCallback(this, SpriteBgMD5));
                    htread.start();
                }
            }

        } else {
            FileUtil.deleteDirectory(Constants.WEATHER_AD_SPRITE);
        }


    }

    /**
     * Downloads the voice_1 ad file into VOICE_1_PATH when no file with the URL's name is there
     * yet; unlike the other ads there is no forceUpdate or expiry check and nothing is deleted.
     */
    private void downloadVoice1Ad(final CityWeatherInfo cityInfo) {

        Advertisement.AdInfo oAd = cityInfo.mAdvertisement.getAdInfo("voice_1");
        if (oAd != null && null != oAd.item && !Util.isEmpty(oAd.item.url)) {
            String voiceUrl_1 = new File(oAd.item.url).getName();
            String voice_1 = VoiceConstants.VOICE_1_PATH + voiceUrl_1;
            if (!new File(voice_1).exists()) {
                DownLoadVoiceFile htread = new DownLoadVoiceFile(oAd.item.url, VoiceConstants.VOICE_1_PATH);
                htread.start();
                MojiLog.debug("WeatherUpdater", "Start DownLoad Voice AD File");
            }
        }
    }

    /**
     * Same as downloadVoice1Ad for voice_0 and VOICE_0_PATH.
     */
    private void downloadVoice0Ad(final CityWeatherInfo cityInfo) {

        Advertisement.AdInfo oAd = cityInfo.mAdvertisement.getAdInfo("voice_0");

        if (oAd != null
                && null != oAd.item && !Util.isEmpty(oAd.item.url)) {
            String voiceUrl = new File(oAd.item.url).getName();
            if (!new File(VoiceConstants.VOICE_0_PATH + voiceUrl).exists()) {
                DownLoadVoiceFile htread = new DownLoadVoiceFile(oAd.item.url, VoiceConstants.VOICE_0_PATH);
                htread.start();
            }
        }
    }


    /**
     * Worker thread for startCityUpdate. It prepares a Looper for code on this thread that needs
     * one, runs the domain-based update, replaces a null Result with status 1 and the
     * network_exception message, stops location for the location city and reports through
     * onUpdateFinished.
     */
    private class CityUpdateThread extends Thread {

        private final int cityIndex;
        /**
         * Held weakly, so the thread alone does not keep the listener reachable; if it was
         * collected, stopping location is skipped.
         */
        private WeakReference<AMapLocationListener> listenerRef;

        public CityUpdateThread(int cityIndex, AMapLocationListener listener) {
            this.cityIndex = cityIndex;
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            Looper.prepare();
            Result status = updateCityFromDomains(cityIndex);
            if (status == null) {
                status = new Result();
                status.status = 1;
                status.message = ResUtil
                        .getString2(R.string.network_exception);
            }

            if (isLocationCity(cityIndex)) {
                AMapLocationListener listener = listenerRef.get();
                if (listener != null) {
                    LocationUtil.stopLocation(listener);
                }
            }
            onUpdateFinished(status);
        }
    }

    /**
     * Worker thread for updateByCityName. Any non-zero status broadcasts query_status 0 with the
     * city name, or an empty name for a location query, as the failing counterpart of the
     * broadcast in saveWeatherByName. onUpdateFinished is called only when
     * Gl.isFeatureEnabledStub() is true, and then with cityIndex forced to 0.
     */
    private class CityNameUpdateThread extends Thread {

        private WeakReference<AMapLocationListener> listenerRef;
        private int cityIndex;
        private String cityName;

        public CityNameUpdateThread(int cityIndex, String cityName,
                                    AMapLocationListener listener) {
            this.cityIndex = cityIndex;
            this.cityName = cityName;
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            Looper.prepare();
            Result status = updateFromDomains(cityIndex, cityName);
            if (status == null) {
                status = new Result();
                status.status = 1;
                status.message = ResUtil
                        .getString2(R.string.network_exception);
            }

            if (status.status != 0) {

                Intent intent = new Intent();
                if (cityName == null) {
                    intent.setAction("com.yunos.weather.GET_LOCATION_WEATHER_BROADCAST");

                } else {
                    intent.setAction("com.yunos.weather.GET_CITY_WEATHER_BROADCAST");
                }
                intent.putExtra("query_status", 0);
                if (cityName != null) {
                    intent.putExtra("city_name", cityName);
                } else {
                    intent.putExtra("city_name", "");
                }
                Gl.getAppContext().sendBroadcast(intent);

            }

            if (Gl.isFeatureEnabledStub()) {
                status.cityIndex = 0;
                onUpdateFinished(status);
            }
        }
    }

}
