/*
 * Tests the push path end to end. With main running, the push client id must reach the push
 * server's terminal sync and be stored in Gl. Messages given to PushManager.deliverMessage become
 * notifications through started services, and a tap on one is routed through MainActivity to the
 * alert screen or to the browser. Messages without a title, of an unknown kind, not in JSON form
 * or of a kind switched off in the settings post nothing. A splash message fetches the weather
 * once and stores the splash image. The helpers either wait for the message thread to end or run
 * started services until a non-ongoing notification appears.
 */
package com.dradenix.tcl.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.activity.main.MainActivity;
import com.dradenix.tcl.activity.main.WeatherAlertActivity;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.service.PushNotifyService;
import com.dradenix.tcl.service.UpdateSplashService;
import com.dradenix.tcl.x5webview.BrowserActivity;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.server.CityData;
import stub.server.StandInServer;
import stub.server.WeatherMaker;

/** Push: the client id reaches the push server, a pushed message becomes a notification, its tap is routed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class GexinSdkMsgReceiverTest extends AppSession {
    @Test
    public void aPushedAlertPostsItsNotificationAndItsTapOpensTheAlertScreen() {
        CityData.City alerted = cityWithAnAlert();
        AppSupport.addCity(alerted.internalId, alerted.nameCn);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(AppSupport.app(), MainActivity.class).putExtra("first_splash", "from_splash")
                        .putExtra("Intent_From", "screen_icon")).setup();
        // Polls until the server's last sync request carries the same terminal as the client's id.
        AppSupport.waitFor("the client id at the push server", () -> {
            StandInServer.Request sync = StandInServer.requests().last("pc.weatherapp.example", "/push/json/push/sync_terminal");
            return sync != null && PushManager.getInstance().getClientid(AppSupport.app()).equals(sync.params().get("terminal").getAsString());
        });
        assertEquals(PushManager.getInstance().getClientid(AppSupport.app()), Gl.getPushClientId());
        // Waits for the weather's own warnings, so the check below can show that the alert file
        // replaces them rather than adding to them.
        AppSupport.waitFor("the city's weather", () -> !WeatherData.getCityInfo(0).mWeatherAlertInfoList.isEmpty());

        // "name" selects the kind of message, "title" and "alert" become the notification's title
        // and text, and "file" names the city's alert file.
        String payload = "{\"name\":\"alert\",\"title\":\"" + alerted.nameCn + "气象台发布预警\",\"alert\":\"请注意防范\","
                + "\"icon\":\"22\",\"cityid\":\"" + alerted.internalId + "\",\"file\":\"" + alerted.internalId + ".json\"}";
        Notification notification = push(payload);
        assertEquals(alerted.nameCn + "气象台发布预警", shadowOf(notification).getContentTitle());
        assertEquals("请注意防范", shadowOf(notification).getContentText());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap's intent goes to the running main activity, which routes it on to
        // WeatherAlertActivity.
        main.newIntent(tap);
        AppSupport.waitFor("the alert screen", () -> {
            // peek leaves the started activity in the queue.
            Intent next = shadowOf(AppSupport.app()).peekNextStartedActivity();
            return next != null && WeatherAlertActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // the alert file's warnings take the place of those the weather brought: none is listed twice
        assertEquals(WeatherMaker.alertsAt(alerted, CityData.get(), System.currentTimeMillis(), "CN").size(),
                WeatherData.getCityInfo(0).mWeatherAlertInfoList.size());
        main.pause().stop().destroy();
    }

    @Test
    public void aPushedWeatherChangeWithAPageOpensThePageWhenTapped() {
        AppSupport.addCity(340, "上海");
        // No main activity is started here, so the push client is initialized directly.
        PushManager.getInstance().initialize(AppSupport.app());
        String payload = "{\"name\":\"change\",\"title\":\"上海明天降温\",\"alert\":\"明天最高气温下降8度\","
                + "\"cityid\":\"340\",\"h5\":\"http://m.weatherapp.example/change/340.html\"}";

        Notification notification = push(payload);

        assertEquals("上海明天降温", shadowOf(notification).getContentTitle());
        // Main opened with the tap's intent starts the browser on the message's h5 page, passed as
        // target_url.
        Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup()
                .pause().stop().destroy();
        Intent opened = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://m.weatherapp.example/change/340.html", opened.getStringExtra("target_url"));
    }

    @Test
    public void messagesWithoutATitleOfAnUnknownKindOrOfAKindSwitchedOffPostNothing() {
        PushManager.getInstance().initialize(AppSupport.app());
        // No title.
        deliver("{\"name\":\"alert\",\"alert\":\"请注意防范\",\"cityid\":\"340\"}");
        // Unknown kind.
        deliver("{\"name\":\"no_such_kind\",\"title\":\"标题\",\"alert\":\"内容\"}");
        // Not JSON.
        deliver("not json");
        // Switches the alert notification setting off before an otherwise valid alert message.
        PreferenceManager.getDefaultSharedPreferences(AppSupport.app()).edit().putBoolean("alert_checkbox_notification", false).commit();
        deliver("{\"name\":\"alert\",\"title\":\"预警\",\"alert\":\"请注意防范\",\"cityid\":\"340\"}");

        // None of the four messages starts PushNotifyService, and no notification of any kind is
        // posted.
        assertTrue(AppSupport.runStartedServices().stream().noneMatch(s -> s.equals(PushNotifyService.class.getName())));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aSplashPushFetchesTheWeatherAndWithItTheSplashImage() {
        AppSupport.addCity(340, "上海");
        PushManager.getInstance().initialize(AppSupport.app());

        deliver("{\"name\":\"ad_splash\",\"title\":\"开屏\",\"alert\":\"新开屏\"}");

        // A splash message starts UpdateSplashService, which fetches the weather and with it the
        // splash data.
        assertTrue(AppSupport.runStartedServices().contains(UpdateSplashService.class.getName()));
        // The image is saved under PATH_PUSH_SPLASH with the file name taken from the image's
        // path.
        AppSupport.waitFor("the splash image", () -> !WeatherData.splashData.splashs.isEmpty() && new File(
                Constants.PATH_PUSH_SPLASH + new File(WeatherData.splashData.splashs.get(0).image.image).getName()).exists());
        // Exactly one weather detail request is made for the splash.
        assertEquals(1, StandInServer.requests().find("weather.weatherapp.example", "/weather/pb/detail").size());
    }

    /** Delivers a message and waits for the thread that handles it. */
    private static void deliver(String payload) {
        PushManager.getInstance().deliverMessage(AppSupport.app(), "task", "msg", payload.getBytes(StandardCharsets.UTF_8));
        // The message is handled on a NotificationThread, so delivery is complete once no such
        // thread is alive.
        AppSupport.waitFor("the message handled",
                () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof NotificationThread));
    }

    /** Delivers a message and returns the notification it posts. */
    private static Notification push(String payload) {
        PushManager.getInstance().deliverMessage(AppSupport.app(), "task", "msg", payload.getBytes(StandardCharsets.UTF_8));
        AppSupport.waitFor("the notification", () -> {
            // The notification is posted by a started service, so the queued services have to be
            // run on every poll.
            AppSupport.runStartedServices();
            return pushed() != null;
        });
        return pushed();
    }

    /** The pushed message's notification: not the resident weather one (ongoing), which the started app posts too. */
    private static Notification pushed() {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            // Skips the ongoing resident notification and returns the first other one, or null if
            // there is none.
            if ((n.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
                return n;
            }
        }
        return null;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A city with a weather warning in force now, as the push server would push one for. */
    private static CityData.City cityWithAnAlert() {
        long now = System.currentTimeMillis();
        // Takes the first leaf city with a warning in force now; none throws, because the alert
        // test needs one.
        for (CityData.City c : CityData.get().leaves()) {
            if (!WeatherMaker.alertsAt(c, CityData.get(), now, "CN").isEmpty()) {
                return c;
            }
        }
        throw new AssertionError("no city has a warning now");
    }
}
