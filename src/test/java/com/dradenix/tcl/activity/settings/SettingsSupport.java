/*
 * Helpers shared by the settings and voice-clock tests that reproduce a user's path through the
 * app. startApp prepares a returning user's state and opens the launcher. open, openSettings and
 * openStarted then chain together: each tap through click queues an activity start, and
 * openStarted builds that activity from the queued intent. The other helpers download the voice
 * pack, clear voice data, find the alarm aimed at AlarmReceiver and collect the visible texts of a
 * view tree.
 */
package com.dradenix.tcl.activity.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.CSplashScreen;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.main.WeatherSettingActivity;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.receiver.AlarmReceiver;
import com.dradenix.tcl.util.weather.WeatherUpdater;
import com.dradenix.tcl.util.KeyguardMgr;
import com.dradenix.tcl.voice.VoiceConstants;
import com.dradenix.tcl.voice.VoiceContentMgr;

import java.io.File;


import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the settings and voice-clock tests share: the app started with a city, the way to the settings menu, taps. */
public final class SettingsSupport {

    private SettingsSupport() {
    }

    /**
     * The app as a user finds it after the first run: one city whose weather has arrived, the consent given; the
     * launcher activity then opens the main screen, which is returned.
     */
    public static Activity startApp(int cityId, String name) {
        AppSupport.setUp();
        // each test installs afresh: its preferences and files are new, the statics that cache them are not
        Gl.firstAddDefaultAlarm = null;
        AppSupport.setStatic(VoiceContentMgr.class, "instance", null);
        AppSupport.setStatic(KeyguardMgr.class, "instance", null);
        // addCity returns the CityWeatherInfo that the wait below polls; refreshCity(0) relies on
        // the new city being at index 0.
        final CityWeatherInfo info = AppSupport.addCity(cityId, name);
        WeatherUpdater.newInstance().refreshCity(0);
        AppSupport.waitFor("the city's weather", () -> info.mShowType == CityWeatherInfo.ShowType.ST_OK);
        // commit writes the flag synchronously, so it is stored before the launcher activity
        // opens.
        AppSupport.app().getSharedPreferences("share", 0).edit().putBoolean("isFirstRun", false).commit();
        // Starts queued during setup are dropped, so openStarted below returns the activity that
        // the launcher starts.
        shadowOf(AppSupport.app()).clearNextStartedActivities();
        AppSupport.open(CSplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return openStarted();
    }

    /** Main screen, its title button to the city manager, the manager's settings button: the settings menu. */
    public static WeatherSettingActivity openSettings(Activity main) {
        Activity manager = open(main, R.id.iv_title_back);
        return (WeatherSettingActivity) open(manager, R.id.setting_img);
    }

    /** Taps the view and opens the activity the tap starts. */
    public static Activity open(Activity from, int viewId) {
        click(from.findViewById(viewId));
        return openStarted();
    }

    /** Opens the activity the app started last, with the app's own intent. */
    public static Activity openStarted() {
        // getNextStartedActivity takes the intent off the queue, so each call consumes one start.
        Intent intent = shadowOf(AppSupport.app()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            // The class named by the intent's component must be an Activity subclass, or
            // asSubclass throws ClassCastException; a missing class becomes an AssertionError.
            return AppSupport.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A user's tap: the app lets one click through per second (Util.canClick), a user waits that long. */
    public static void click(View view) {
        AppSupport.passClickGate();
        view.performClick();
    }

    /** The app's own way to the voice pack: voice settings, "more", update; waits for the clips. */
    public static void downloadVoicePack(Activity main) {
        // rl_clock on the settings menu must lead to VoiceSettingActivity; the cast fails if
        // another activity starts.
        VoiceSettingActivity voice = (VoiceSettingActivity) open(openSettings(main), R.id.rl_clock);
        click(voice.findViewById(R.id.fl_voice_setting_more_selection));
        // menuPopup is the popup that the "more" tap opened; its check-update item starts the
        // download.
        click(voice.menuPopup.getContentView().findViewById(R.id.fl_voice_setting_more_check_update));
        // waitFor polls until the latest toast is exactly the text checked here.
        AppSupport.waitFor("the voice pack", () -> "语音包下载成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A device with its storage card in and no voice data on it yet. */
    public static void noVoiceData() {
        // Storage is reported as mounted, then VOICE_DIR is removed recursively so that no voice
        // data remains.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        delete(new File(VoiceConstants.VOICE_DIR));
    }

    private static void delete(File file) {
        // listFiles returns null for a missing path or a plain file, so recursion stops there.
        // Children are removed before their directory, because File.delete fails on a non-empty
        // directory.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }

    /** The alert AlarmManager holds for AlarmReceiver, or null. */
    public static ShadowAlarmManager.ScheduledAlarm nextAlert() {
        AlarmManager am = (AlarmManager) AppSupport.app().getSystemService(Context.ALARM_SERVICE);
        // Returns the first scheduled alarm whose PendingIntent was made for AlarmReceiver; alarms
        // with no operation are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.operation != null && AlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The visible texts under the view, " | " between them. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree, so its children
        // never appear even if they are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; every text that is kept, the last included, is followed by " |
        // ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        // Children are visited in index order, giving a depth-first, parent-before-children
        // listing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
