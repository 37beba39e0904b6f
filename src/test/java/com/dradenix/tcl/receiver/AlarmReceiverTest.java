package com.dradenix.tcl.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.settings.SettingsSupport;
import com.dradenix.tcl.activity.voiceclock.AlarmAlertActivity;
import com.dradenix.tcl.activity.voiceclock.AlarmAlertFullScreenActivity;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.service.VoicePlayAlarmService;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.alarm.AlarmsData;
import com.dradenix.tcl.voice.PlayerUtil;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** A voice alarm going off: the alert and its weather voice, the next alert, and the offer to download missing voice data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AlarmReceiverTest {
    private TimeZone zone;

    @Before
    public void setUp() {
        // the voice speaks from 05:00 to 20:00 on the device's clock: the device's zone is set so that it is 10 o'clock
        zone = TimeZone.getDefault();
        int offset = (10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // the device's player: every clip it is given lasts 3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        SettingsSupport.noVoiceData();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        PlayerUtil.stopPlay();
        SettingsSupport.noVoiceData();
        AppSupport.tearDown();
    }

    /** A one-shot alarm's broadcast posts the alert, whose screen shows the forecast and plays the voice; the alarm is then off. */
    @Test
    public void alarmOpensTheAlertAndPlays() {
        SettingsSupport.downloadVoicePack(SettingsSupport.startApp(340, "上海"));
        AlarmData alarm = saveAlarm(0);

        goOff();

        assertFalse(AlarmsData.getAlarm(AppSupport.app(), alarm.id).enabled);
        assertNull(SettingsSupport.nextAlert());
        Notification n = notification(alarm.id + 500);
        assertEquals(alarm.time, n.when);
        Intent alert = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
        Activity screen = AppSupport.open(AlarmAlertActivity.class, alert);
        String card = SettingsSupport.text(screen.findViewById(R.id.viewLayout));
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        Calendar shown = Calendar.getInstance(TimeZone.getTimeZone(city.mWeatherMainInfo.mTimezone));
        shown.add(Calendar.DAY_OF_MONTH, card.startsWith("今天") ? 0 : 1);
        String shownDate = String.format("%tY/%<tm/%<td", shown);
        WeatherDayDetailInfo day = city.mWeatherDayDetailInfoList.stream()
                .filter(d -> d.mDate.equals(shownDate)).findFirst().get();
        String[] date = day.mDate.split("/");
        assertTrue(card, card.contains(date[1] + "月" + date[2] + "日 | 白天 | " + day.mHighTemperature + "°C"));

        AppSupport.waitFor("the voice", PlayerUtil::isPlaying);
        assertTrue(AppSupport.app().getFileStreamPath("Voice_forecast.mp3").length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(PlayerUtil.isPlaying());
        assertTrue(screen.isFinishing());
        assertNull(notification(alarm.id + 500));
    }

    /** Stop on the alert screen ends the voice and the notification. */
    @Test
    public void stopEndsTheVoice() {
        SettingsSupport.downloadVoicePack(SettingsSupport.startApp(340, "上海"));
        AlarmData alarm = saveAlarm(0);
        Activity screen = ringingAlert(alarm);

        SettingsSupport.click(screen.findViewById(R.id.button_stop));
        assertFalse(PlayerUtil.isPlaying());
        assertTrue(screen.isFinishing());
        assertNull(notification(alarm.id + 500));
    }

    /** The main screen's voice button stopping the voice sends the stop broadcast, which closes the alert. */
    @Test
    public void stopBroadcastClosesTheAlert() {
        SettingsSupport.downloadVoicePack(SettingsSupport.startApp(340, "上海"));
        AlarmData alarm = saveAlarm(0);
        Activity screen = ringingAlert(alarm);

        PlayerUtil.stop(AppSupport.app());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertNull(notification(alarm.id + 500));
    }

    /** On a locked screen the alert is the full-screen one; an unlocked alert whose screen goes off and locks hands over to it. */
    @Test
    public void lockedScreenGetsTheFullScreenAlert() {
        SettingsSupport.downloadVoicePack(SettingsSupport.startApp(340, "上海"));
        AlarmData alarm = saveAlarm(127);
        Activity unlocked = ringingAlert(alarm);
        KeyguardManager keyguard = (KeyguardManager) AppSupport.app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        AppSupport.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unlocked.isFinishing());
        Intent handover = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(AlarmAlertFullScreenActivity.class.getName(), handover.getComponent().getClassName());
        assertTrue(handover.getBooleanExtra("screen_off", false));
        assertEquals(alarm.id, ((AlarmData) handover.getParcelableExtra("intent.extra.alarm")).id);

        PlayerUtil.stopPlay();
        goOff();
        assertEquals(AlarmAlertFullScreenActivity.class.getName(),
                shadowOf(notification(alarm.id + 500).fullScreenIntent).getSavedIntent().getComponent().getClassName());
    }

    /** An alert whose screen goes off but stays unlocked checks the lock a few times, then hands over all the same. */
    @Test
    public void unlockedScreenOffHandsOverAfterTheChecks() {
        SettingsSupport.downloadVoicePack(SettingsSupport.startApp(340, "上海"));
        ringingAlert(saveAlarm(127));
        AppSupport.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent handover = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(AlarmAlertFullScreenActivity.class.getName(), handover.getComponent().getClassName());
        assertTrue(handover.getBooleanExtra("screen_off", false));
    }

    /** An alarm that goes off while another's voice still plays posts no alert, but its schedule moves on: a one-shot one is off. */
    @Test
    public void alarmDuringTheVoiceStillUpdatesTheSchedule() {
        SettingsSupport.downloadVoicePack(SettingsSupport.startApp(340, "上海"));
        ringingAlert(saveAlarm(0));
        AlarmData second = saveAlarm(0);

        goOff();

        assertFalse(AlarmsData.getAlarm(AppSupport.app(), second.id).enabled);
        assertNull(notification(second.id + 500));
    }

    /** Without voice data the alarm starts VoicePlayAlarmService: its dialog's OK fetches the voice pack. */
    @Test
    public void missingVoiceDataOffersTheDownload() {
        SettingsSupport.startApp(340, "上海");
        AlarmData alarm = saveAlarm(0);

        goOff();

        assertNull(notification(alarm.id + 500));
        Dialog offer = runVoicePlayAlarmService();
        assertTrue(SettingsSupport.text(offer.getWindow().getDecorView()).contains(
                AppSupport.app().getString(R.string.voice_message_data_lack)));
        SettingsSupport.click(offer.findViewById(R.id.dialog_ok));
        AppSupport.waitFor("the voice pack", () -> "语音包下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(StandInServer.requests().last("voice.weatherapp.example", "/voice/VoiceRes.zip"));
        assertTrue(PlayerUtil.hasVoiceResource());
    }

    /** Cancelling that dialog turns a repeating alarm off. */
    @Test
    public void cancelledOfferTurnsTheAlarmOff() {
        SettingsSupport.startApp(340, "上海");
        AlarmData alarm = saveAlarm(127);
        goOff();

        SettingsSupport.click(runVoicePlayAlarmService().findViewById(R.id.dialog_cancel));
        assertFalse(AlarmsData.getAlarm(AppSupport.app(), alarm.id).enabled);
        assertNull(SettingsSupport.nextAlert());
    }

    /** An alarm two minutes ahead, saved as the voice settings' time dialog saves it. */
    private static AlarmData saveAlarm(int days) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        AlarmData alarm = new AlarmData();
        alarm.enabled = true;
        alarm.hour = at.get(Calendar.HOUR_OF_DAY);
        alarm.minutes = at.get(Calendar.MINUTE);
        alarm.daysOfWeek = new AlarmData.DaysOfWeek(days);
        AlarmsData.saveAlarm(AppSupport.app(), alarm);
        return AlarmsData.getAlarm(AppSupport.app(), alarm.id);
    }

    /** The alarm goes off; its alert screen opens from the notification and the voice plays. */
    private static Activity ringingAlert(AlarmData alarm) {
        goOff();
        Activity screen = AppSupport.open(AlarmAlertActivity.class,
                shadowOf(notification(alarm.id + 500).fullScreenIntent).getSavedIntent());
        AppSupport.waitFor("the voice", PlayerUtil::isPlaying);
        return screen;
    }

    /** AlarmManager fires the armed alert: its broadcast reaches AlarmReceiver. */
    private static void goOff() {
        AlarmManager am = (AlarmManager) AppSupport.app().getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).fireAlarm(SettingsSupport.nextAlert());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog runVoicePlayAlarmService() {
        Intent intent;
        while ((intent = shadowOf(AppSupport.app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(VoicePlayAlarmService.class.getName())) {
                Robolectric.buildService(VoicePlayAlarmService.class, intent).create().startCommand(0, 1);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("VoicePlayAlarmService was not started");
    }

    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) AppSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }
}
