/*
 * Runs weather refreshes for every saved city and keeps one auto-update alarm. A start arrives as
 * a manual or on-expiry update, as an alarm-driven auto update, or as a single-city query carrying
 * city_id or city_name. The first two kinds start one WeatherUpdater run per city and count them
 * in pendingCount; onEventMainThread counts the results down, refreshes widgets and the
 * notification, and stops the service at zero or after STOP_TIMEOUT. Every alarm goes through
 * scheduleAt, which also stores the time in Gl for onAppExit and onAutoUpdateFailed to read back.
 */
package com.dradenix.tcl.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.card.MojiWidget;
import com.dradenix.tcl.data.event.WeatherUpdateEvent;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.weather.WeatherUpdater;
import com.dradenix.tcl.widget.MJWidgetManager;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * 天气更新服务
 * 手动/过期刷新: startUpdate(), 定时自动更新: AlarmManager按Gl中的间隔和时间段唤起本服务,
 * 以及YunOS的provider按城市id(-99为定位城市)或城市名查询时的更新(extra city_id / city_name)。
 */
public class WeatherUpdateService extends Service {
    private static final String TAG = "WeatherUpdateService";

    static final String ACTION_UPDATE = "com.dradenix.tcl.action.WEATHER_UPDATE";
    static final String ACTION_AUTO_UPDATE = "com.dradenix.tcl.action.WEATHER_AUTO_UPDATE";
    static final String EXTRA_MANUAL = "manual";

    // 自动更新失败后的重试间隔和最多重试次数
    private static final long RETRY_DELAY = 15 * 60 * 1000L;
    private static final int MAX_RETRY = 3;
    // 等待更新结果的最长时间, 之后服务自行停止
    private static final long STOP_TIMEOUT = 2 * 60 * 1000L;

    private final Handler handler = new Handler();
    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            MojiLog.debug(TAG, "timeout, stop");
            stopSelf();
        }
    };

    // 本服务发起、尚未返回结果的城市更新数
    private int pendingCount = 0;
    /**
     * Stays true once any overlapping start is manual, until the last pending result clears it.
     */
    private boolean manualRun = false;
    private boolean autoRun = false;
    /**
     * One failing city marks the whole auto round as failed.
     */
    private boolean autoRunFailed = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(stopTask);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        MojiLog.debug(TAG, "onStartCommand action=" + action);
        if (intent.hasExtra("city_id") || intent.hasExtra("city_name")) {
            // YunOS provider: 按城市名或定位(-99)查询天气
            Integer cityId = (Integer) intent.getSerializableExtra("city_id");
            String cityName = intent.getStringExtra("city_name");
            WeatherUpdater.newInstance().updateByCityName(cityId != null ? cityId : 0, cityName);
            stopIfIdle();
        } else if (ACTION_AUTO_UPDATE.equals(action)) {
            runAutoUpdate();
        } else {
            updateAllCities(intent.getBooleanExtra(EXTRA_MANUAL, false));
        }
        return START_NOT_STICKY;
    }

    /**
     * 闹钟唤起的自动更新: 开关关闭则取消, 不在时间段内只重新排期
     */
    private void runAutoUpdate() {
        if (!Gl.isCheckboxPreference()) {
            cancelAlarm(this);
            stopIfIdle();
            return;
        }
        long now = System.currentTimeMillis();
        // Outside the window no update runs; only the next alarm is moved, to whatever time
        // nextUpdateTime picks.
        if (!isInUpdateWindow(now)) {
            scheduleAt(this, nextUpdateTime(now));
            stopIfIdle();
            return;
        }
        // 先排好下一次, 失败时在结果回来后改为较早的重试时间
        scheduleAt(this, nextUpdateTime(now));
        if (!Util.isNetworkAvailable(this)) {
            onAutoUpdateFailed();
            stopIfIdle();
            return;
        }
        // Set before updateAllCities so that its no-city branch can report the round as failed.
        autoRun = true;
        autoRunFailed = false;
        updateAllCities(false);
    }

    private void updateAllCities(boolean manual) {
        int count = WeatherData.getCityCount();
        if (count == 0 || !Util.isNetworkAvailable(this)) {
            MojiLog.debug(TAG, "no city or no network, cities=" + count);
            if (autoRun) {
                autoRun = false;
                onAutoUpdateFailed();
            }
            stopIfIdle();
            return;
        }
        manualRun = manualRun || manual;
        for (int i = 0; i < count; i++) {
            pendingCount++;
            WeatherUpdater.newInstance().startCityUpdate(i, manual);
        }
        // Each batch restarts the two-minute timer, so the service stops at most STOP_TIMEOUT
        // after the latest batch even if some results never come.
        handler.removeCallbacks(stopTask);
        handler.postDelayed(stopTask, STOP_TIMEOUT);
    }

    /**
     * 每个城市的更新结果: 刷新小部件和常驻通知栏, 记录自动更新的成败, 全部返回后停止服务
     */
    public void onEventMainThread(WeatherUpdateEvent event) {
        // Results that arrive while nothing is pending, such as those from the city query path,
        // are ignored.
        if (pendingCount <= 0) {
            return;
        }
        pendingCount--;
        boolean success = WeatherUpdater.isSuccess(event.getResult());
        if (!success) {
            autoRunFailed = true;
        }
        // 手动更新时WeatherUpdater自己通知小部件
        if (!manualRun) {
            MJWidgetManager.scheduleUpdate(this, 1);
            Intent widgetIntent = new Intent(this, MojiWidget.class);
            widgetIntent.setAction(MojiWidget.TYPE.Widget_Action_UI_Update);
            sendBroadcast(widgetIntent);
        }
        if (Gl.isNotifyCheckbox()) {
            startService(new Intent(this, NotifyService.class));
        }
        // Only the last pending result settles the auto round: a failure anywhere in the round
        // runs the retry logic, and full success resets the fail count to 0.
        if (pendingCount == 0) {
            if (autoRun) {
                if (autoRunFailed) {
                    onAutoUpdateFailed();
                } else {
                    Gl.setAutoUpdateFailCount(0);
                }
                autoRun = false;
            }
            manualRun = false;
            stopIfIdle();
        }
    }

    // 自动更新失败: 最多重试MAX_RETRY次, 每次间隔RETRY_DELAY(不晚于已排好的下一次)
    private void onAutoUpdateFailed() {
        int failCount = Gl.getAutoUpdateFailCount() + 1;
        Gl.setAutoUpdateFailCount(failCount);
        MojiLog.debug(TAG, "auto update failed, count=" + failCount);
        // With MAX_RETRY at 3, the first three failures in a row may each bring the alarm forward
        // with a retry. From the fourth on, only the regular update already scheduled remains,
        // until a successful round resets the count.
        if (failCount <= MAX_RETRY) {
            long retry = System.currentTimeMillis() + RETRY_DELAY;
            // A retry replaces the stored alarm only if it is earlier and inside the window: at
            // 10:00, with the next update stored for 12:00, the retry goes to 10:15.
            if (retry < Gl.getResetAutoUpdateTime() && isInUpdateWindow(retry)) {
                scheduleAt(this, retry);
            }
        }
    }

    private void stopIfIdle() {
        if (pendingCount <= 0) {
            stopSelf();
        }
    }

    // ------------------------------------------------------------------ 静态接口

    /**
     * 过期刷新(非手动)
     */
    public static void startUpdate() {
        startUpdate(false);
    }

    /**
     * 更新全部城市
     * @param manual 是否为用户手动触发
     */
    public static void startUpdate(boolean manual) {
        // Any exception from startService is logged and dropped, so callers never see a failed
        // start.
        Context ctx = Gl.getAppContext();
        Intent intent = new Intent(ctx, WeatherUpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(EXTRA_MANUAL, manual);
        try {
            ctx.startService(intent);
        } catch (Exception e) {
            MojiLog.warn(TAG, e);
        }
    }

    /**
     * 打开自动更新开关后, 按当前设置排好下一次自动更新
     */
    public static void startAutoUpdate() {
        // The count restarts at 0 so that a fresh switch-on gets the full MAX_RETRY retries.
        Gl.setAutoUpdateFailCount(0);
        reschedule();
    }

    /**
     * 间隔或时间段改变后重新排期; 开关关闭时取消
     */
    public static void reschedule() {
        Context ctx = Gl.getAppContext();
        cancelAlarm(ctx);
        if (Gl.isCheckboxPreference()) {
            scheduleAt(ctx, nextUpdateTime(System.currentTimeMillis()));
        }
    }

    /**
     * 退出应用时: 开关打开则保证闹钟已排好(保留已排的时间), 否则取消
     */
    public static void onAppExit() {
        Context ctx = Gl.getAppContext();
        if (!Gl.isCheckboxPreference()) {
            cancelAlarm(ctx);
            return;
        }
        long now = System.currentTimeMillis();
        long next = Gl.getResetAutoUpdateTime();
        // A stored time still in the future is kept as it is; a past one is replaced by a fresh
        // nextUpdateTime.
        if (next <= now) {
            next = nextUpdateTime(now);
        }
        scheduleAt(ctx, next);
    }

    private static PendingIntent getAlarmIntent(Context ctx) {
        Intent intent = new Intent(ctx, WeatherUpdateService.class);
        intent.setAction(ACTION_AUTO_UPDATE);
        // The same component, action and request code give the same PendingIntent each time, so
        // set replaces the earlier alarm and cancel finds it.
        return PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void scheduleAt(Context ctx, long time) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(ctx));
        Gl.setResetAutoUpdateTime(time);
        MojiLog.debug(TAG, "next auto update at " + time);
    }

    private static void cancelAlarm(Context ctx) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getAlarmIntent(ctx));
    }

    /**
     * 下一次自动更新的时间: 间隔(小时)加上随机的-15..15分钟; 落在时间段外则推到下一个开始时间
     */
    static long nextUpdateTime(long now) {
        int random = Gl.getRandomNumber();
        long interval = (long) (Gl.getUpdaterIntervalTime() * 3600 * 1000);
        // With an interval of 2 hours and random at -10, the delay is 7,200,000 - 600,000 =
        // 6,600,000 ms, which is 1 h 50 min; the one-minute floor keeps a zero or negative result
        // from firing at once.
        long next = now + Math.max(interval + random * 60 * 1000L, 60 * 1000L);
        if (!isInUpdateWindow(next)) {
            // Out of the window, the time moves to the next start plus |random| minutes: with a
            // start of 07:00 and random at -10 it becomes 07:10.
            next = nextStartTime(next) + Math.abs(random) * 60 * 1000L;
        }
        return next;
    }

    /**
     * time是否在开始时间和结束时间之间(含两端); 结束早于开始时视为跨越午夜
     */
    static boolean isInUpdateWindow(long time) {
        int start = parseMinutes(Gl.getStartUpdateTime());
        int end = parseMinutes(Gl.getEndUpdateTime());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        // With start 22:00 (1320) and end 06:00 (360), the window crosses midnight: 23:30 (1410)
        // is inside and 12:00 (720) is not.
        if (start <= end) {
            return minutes >= start && minutes <= end;
        }
        return minutes >= start || minutes <= end;
    }

    // time之后(含)的第一个开始时间
    private static long nextStartTime(long time) {
        int start = parseMinutes(Gl.getStartUpdateTime());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, start / 60);
        cal.set(Calendar.MINUTE, start % 60);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // If today's start is already before time, tomorrow's start is used: at 23:00 with a start
        // of 07:00, the result is 07:00 the next day.
        if (cal.getTimeInMillis() < time) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTimeInMillis();
    }

    // "HH:mm" -> 当天的分钟数
    private static int parseMinutes(String hhmm) {
        // "07:30" gives 7 * 60 + 30 = 450; a string without a colon, or with non-digits, throws.
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
