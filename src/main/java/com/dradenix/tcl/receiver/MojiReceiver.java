/*
 * Keeps weather data, widgets and alarms current in response to system and app broadcasts. A time
 * tick schedules a widget update. Time and date changes and boot refresh the weather only when the
 * last update is over 15 minutes old. Time, timezone and boot events also disable expired alarms
 * and set the next alert. Connectivity changes additionally require the configured update interval
 * to have passed. Wi-Fi enabling defers work to a DeferredUtilTask, and a locale change reloads
 * every city.
 */
package com.dradenix.tcl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.service.WeatherUpdateService;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.alarm.AlarmsData;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.weather.WeatherUpdater;
import com.dradenix.tcl.widget.MJWidgetManager;

import java.util.Date;

public class MojiReceiver extends BroadcastReceiver {
    /**
     * Created with the receiver instance, on the thread that constructs it; it only delays
     * wifiUpdateTask.
     */
    private final Handler handler = new Handler();
    private final Runnable wifiUpdateTask = new DeferredUtilTask(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if ("com.dradenix.mjweather.time_tick".equals(action)) {
                MJWidgetManager.scheduleUpdate(context, 0);
                
            } else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                       Intent.ACTION_DATE_CHANGED.equals(action)) {
                refreshWeatherIfStale();
                // if time is manually changed we want to reschedule alarms
                if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                	AlarmsData.disableExpiredAlarms(context);
                    AlarmsData.setNextAlert(context);
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // isUpdateNeeded is consulted only when the network is available, and the
                // 15-minute staleness check must then pass as well.
                if (Util.isNetworkAvailable(context) && isUpdateNeeded()) {
                    refreshWeatherIfStale();
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra reads as 0, which is not WIFI_STATE_ENABLED, so nothing is
                // posted.
                if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_ENABLED) {
                    MojiLog.debug("MojiReceiver", "WIFI_STATE_ENABLED");
                    // Repeated enable broadcasts each queue another run, because postDelayed does
                    // not merge identical Runnables.
                    handler.postDelayed(wifiUpdateTask, 2500);

                }
            }
            // Checked independently of the chain above: on boot, expired alarms are disabled and
            // the next alert set, then startup initialisation and a stale-weather check run.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            	MojiLog.warn("MojiReceiver","接收到ACTION_BOOT_COMPLETED");
            	AlarmsData.disableExpiredAlarms(context);	
            	AlarmsData.setNextAlert(context);
                Util.initOnStartup();
                refreshWeatherIfStale();
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {//当语言变化时刷新城市字符天气
                int cityCount = WeatherData.getCityCount();
                if (cityCount > 0) {
                	WeatherData.needCityInfoUpdate();
                    // needCityInfoUpdate is flagged first, then each index from 0 to cityCount - 1
                    // is reloaded, bypassing the cache.
                    for (int cityLoop = 0; cityLoop < cityCount; cityLoop++) {
                    	WeatherUpdater.newInstance().updateCityIgnoringCache(cityLoop, false, true);
                    }
                }
            }
            if (action.equals("com.dradenix.tcl.screen_on")) {
            	MojiLog.debug("qqq" , "com.dradenix.tcl.screen_on");
            	Intent i  = new Intent();
            	i.putExtra("screen_state", false);
			} else if (action.equals("com.dradenix.tcl.screen_off")) {
				MojiLog.debug("qqq" , "com.dradenix.tcl.screen_off");
				Intent i  = new Intent();
            	i.putExtra("screen_state", true);
            	
			}
        }
    }

    /**
     * updates the weather if it's been more than 15 minutes since last update
     */
    private void refreshWeatherIfStale() {
        long last = Gl.getLastUpdateTime();
        long curr = System.currentTimeMillis();
        // don't check for an update if staleness <= 15 minutes
        if (Math.abs(last - curr) > 1000 * 60 * 15) {
            WeatherUpdateService.startUpdate();
        }
    }
    private boolean isUpdateNeeded() {
        try {
            // Example: an interval of 1.5 hours is 5,400,000 ms; if the forced city's last update
            // plus that lies in the future, no update is needed. Any exception falls through to
            // true.
            if (((long) (Gl.getUpdaterIntervalTime() * 3600.0F * 1000.0F)) + WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mLastUpdateTimeStamp
                    > new Date().getTime()) {
                MojiLog.debug("MojiReceiver", "needUpdate false");
                return false;
            }
        } catch (Exception e) {
            MojiLog.error(this, e);
           
        }
        return true;
    }
}
