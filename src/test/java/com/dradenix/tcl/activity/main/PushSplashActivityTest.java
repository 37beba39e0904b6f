/*
 * Checks that a splash carried by the weather reply is kept, its image saved to disk, and shown by
 * PushSplashActivity on the app's next start. It also checks that the splash finishes after its
 * duration, opens its link on a tap and closes on an upward slide. The tests share the static
 * WeatherData.splashData list: one fills it through a real start and server reply, the other
 * through readySplash. MainActivity starts run through full ActivityController life cycles, so the
 * shadow application's queue of started activities tells what each start launched.
 */
package com.dradenix.tcl.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.weather.SplashData;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.SplashShowUtil;
import com.dradenix.tcl.x5webview.BrowserActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The pushed splash: kept from the weather reply, its image downloaded, shown on the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PushSplashActivityTest extends AppSession {
    @Test
    public void aSplashFromTheWeatherReplyShowsOnTheNextStartForItsDuration() {
        AppSupport.addCity(340, "上海");
        ActivityController<MainActivity> first = start();
        // The next start is only tried once both the splash entry and its downloaded image file
        // exist.
        AppSupport.waitFor("the splash and its image", () -> !WeatherData.splashData.splashs.isEmpty()
                && imageOf(WeatherData.splashData.splashs.get(0)).exists());
        SplashData.Splash splash = WeatherData.splashData.splashs.get(0);
        first.pause().stop().destroy();
        // Empties the started-activity queue so the next read sees only what the second start
        // launched.
        while (shadowOf(AppSupport.app()).getNextStartedActivity() != null) {
        }

        start().pause().stop().destroy();
        Intent next = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PushSplashActivity.class.getName(), next.getComponent().getClassName());
        PushSplashActivity shown = Robolectric.buildActivity(PushSplashActivity.class, next).setup().get();
        assertNotNull(((ImageView) shown.findViewById(R.id.imageView_bg)).getDrawable());
        assertFalse(shown.isFinishing());

        // Advancing the main looper by the splash's own duration is enough for it to finish
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.duration));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void itsTapOpensItsLinkAndASlideUpClosesIt() throws Exception {
        SplashData.Splash splash = readySplash();
        PushSplashActivity shown = Robolectric.buildActivity(PushSplashActivity.class,
                new Intent(AppSupport.app(), PushSplashActivity.class)).setup().get();

        shown.findViewById(R.id.click_view).performClick();
        Intent opened = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(splash.url, opened.getStringExtra("target_url"));

        shown = Robolectric.buildActivity(PushSplashActivity.class,
                new Intent(AppSupport.app(), PushSplashActivity.class)).setup().get();
        View root = shown.findViewById(R.id.splash_root);
        // An upward drag from y 600 to y 200 over 100 ms; idling the looper afterwards runs
        // whatever the gesture posted.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isFinishing());
    }

    /** A splash as a weather reply leaves it: kept, in its time, its image downloaded. */
    private static SplashData.Splash readySplash() throws Exception {
        SplashData.Splash splash = new SplashData.Splash();
        splash.id = 7;
        splash.url = "http://m.weatherapp.example/splash/7.html";
        // The window runs from an hour before now to an hour after, so the splash is current when
        // shown.
        splash.timeStart = System.currentTimeMillis() - 3600000L;
        splash.timeEnd = System.currentTimeMillis() + 3600000L;
        splash.duration = 3000;
        splash.image = new SplashData.Image();
        splash.image.image = "http://img.weatherapp.example/splash/7.png";
        splash.image.ratio = 80;
        WeatherData.splashData.splashs.add(splash);
        // After updateSplashs is handed the list, the wait polls until the image file appears on
        // disk.
        SplashShowUtil.updateSplashs(WeatherData.splashData.splashs);
        AppSupport.waitFor("the splash image", () -> imageOf(splash).exists());
        return splash;
    }

    private static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(AppSupport.app(), MainActivity.class)
                .putExtra("first_splash", "from_splash").putExtra("Intent_From", "screen_icon")).setup();
    }

    private static File imageOf(SplashData.Splash splash) {
        // The image is stored under PATH_PUSH_SPLASH by the last segment of its URL, for example
        // 7.png for readySplash's splash.
        return new File(Constants.PATH_PUSH_SPLASH + new File(splash.image.image).getName());
    }
}
