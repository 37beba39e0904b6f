/*
 * Checks which Scene the SceneFactory picks for each weather code by day and by night, and what
 * MainActivity's render thread draws. Cities are added with weather cached an hour ago, and setDay
 * places sunrise and sunset around now to choose day or night. The second test reads frames
 * through the SceneDisplay that MainScreen provides and compares them with the plain NAScene's
 * frame. It also checks that the render thread pauses when the screen is off and ends on close.
 * setUp forces city index 0, so createScene reads the first added city.
 */
package com.dradenix.tcl.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.activity.main.MainScreen;
import com.dradenix.tcl.animation.base.Scene;
import com.dradenix.tcl.animation.scene.CloudyScene;
import com.dradenix.tcl.animation.scene.DustScene;
import com.dradenix.tcl.animation.scene.FogScene;
import com.dradenix.tcl.animation.scene.HailScene;
import com.dradenix.tcl.animation.scene.HazyScene;
import com.dradenix.tcl.animation.scene.LightScene;
import com.dradenix.tcl.animation.scene.NAScene;
import com.dradenix.tcl.animation.scene.OvercastScene2;
import com.dradenix.tcl.animation.scene.RainyScene;
import com.dradenix.tcl.animation.scene.SnowScene;
import com.dradenix.tcl.animation.scene.SunnyScene;
import com.dradenix.tcl.data.weather.CityWeatherInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StandInServer;

/** The animated weather background: the scene for the current city's weather, drawn by the render thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest extends AppSession {
    private static final long HOUR = 3600000L;

    @Before
    public void setUp() {
        // Forcing index 0 makes the factory use the first city added in each test.
        Gl.setLastForceCityIndex(0);
    }

    @Test
    public void theSceneFollowsTheWeatherCodeByDayAndByNight() {
        // With no city at all, the factory falls back to NAScene.
        assertScene(NAScene.class, null, true);
        CityWeatherInfo city = cachedCity(340, "上海", 0, true);
        // Pairs of weather code and expected scene. Several codes share a scene, such as 3, 8 and
        // 19 for rain, and codes 6 and 44 fall back to NAScene.
        Object[][] cases = {
                {0, SunnyScene.class}, {1, CloudyScene.class}, {2, OvercastScene2.class}, {3, RainyScene.class},
                {4, LightScene.class}, {5, HailScene.class}, {8, RainyScene.class}, {13, SnowScene.class},
                {18, FogScene.class}, {19, RainyScene.class}, {20, DustScene.class}, {45, HazyScene.class},
                {6, NAScene.class}, {44, NAScene.class}};
        for (Object[] c : cases) {
            city.mWeatherMainInfo.mWeatherId = (Integer) c[0];
            Scene day = assertScene((Class<?>) c[1], city, true);
            Scene night = assertScene((Class<?>) c[1], city, false);
            // Codes with one scene id for day and night keep their scene (the factory reuses it).
            if (day != night && c[1] != NAScene.class) {
                assertNotEquals("day and night of weather " + c[0], day.getBlendedColor(), night.getBlendedColor());
            }
        }
    }

    @Test
    public void theMainScreenDrawsEachCitysSceneAndFadesToTheNextOnSwipe() throws Exception {
        cachedCity(340, "上海", 8, true);
        cachedCity(64, "大连", 0, false);
        MainScreen main = MainScreen.open();
        SceneDisplay display = main.display;
        try {
            // Waits until the first city's rain scene is set and more than five frames are posted,
            // so the frame checked is a drawn one.
            main.waitFor("the rain drawn", () -> display.view().getScene() instanceof RainyScene && display.frames() > 5);
            Bitmap rain = display.frame();
            // A frame equal to the plain scene's would mean the rain drew nothing.
            assertFalse(rain.sameAs(plainFrame(rain, true)));

            main.swipeToNext();
            // The second city has code 0 and its sun is not yet up, so it gets SunnyScene in its
            // night form.
            main.waitFor("the night sky drawn", () -> display.view().getScene() instanceof SunnyScene);
            int switched = display.frames();
            // Twenty frames past the switch keep the compared frame clear of the fade from the
            // rain.
            main.waitFor("frames of the night sky", () -> display.frames() > switched + 20);
            Bitmap sunny = display.frame();
            assertFalse(sunny.sameAs(plainFrame(sunny, false)));
            assertFalse(sunny.sameAs(rain));

            AppSupport.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            main.frame();
            // After 100 ms for the pause to take effect, the frame count must stay the same for
            // the next 300 ms.
            Thread.sleep(100);
            int paused = display.frames();
            Thread.sleep(300);
            assertEquals(paused, display.frames());
            AppSupport.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            main.waitFor("drawing again", () -> display.frames() > paused);
        } finally {
            // The thread is read before close, which stops it; afterwards it must be dead and the
            // view's scene released.
            RenderThread thread = display.view().renderThread;
            main.close();
            assertFalse(thread.isAlive());
            assertNull(display.view().getScene());
        }
        // The hour-old cache is shown as it is, so no weather detail request goes out.
        assertTrue(StandInServer.requests().find("weather.weatherapp.example", "/weather/pb/detail").isEmpty());
    }

    /** The plain scene's frame, on a bitmap of the same size. */
    private static Bitmap plainFrame(Bitmap like, boolean day) {
        // Same size as the compared frame, because Bitmap.sameAs also compares dimensions.
        Bitmap plain = Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
        new NAScene(AppSupport.app(), true, day).draw(new Canvas(plain));
        return plain;
    }

    private static Scene assertScene(Class<?> expected, CityWeatherInfo city, boolean day) {
        if (city != null) {
            setDay(city, day);
        }
        // createScene reads the forced city's weather code and its sunrise and sunset.
        Scene scene = SceneFactory.getInstance().createScene(AppSupport.app(), true);
        assertEquals((city == null ? "no city" : "weather " + city.mWeatherMainInfo.mWeatherId) + (day ? " by day" : " by night"),
                expected, scene.getClass());
        return scene;
    }

    /** A city with the weather the app keeps from its last update, an hour old. */
    private static CityWeatherInfo cachedCity(int id, String name, int weatherCode, boolean day) {
        CityWeatherInfo city = AppSupport.addCity(id, name);
        city.mShowType = CityWeatherInfo.ShowType.ST_OK;
        // An update time one hour back; the main info's timestamp matches it.
        city.mLastUpdateTimeStamp = System.currentTimeMillis() - HOUR;
        city.mWeatherMainInfo.mTimeStamp = city.mLastUpdateTimeStamp;
        city.mWeatherMainInfo.mTimezone = "Asia/Shanghai";
        city.mWeatherMainInfo.mWeatherId = weatherCode;
        city.mWeatherMainInfo.mWeatherDescription = "天气" + weatherCode;
        city.mWeatherMainInfo.mCurrentTemperature = 10;
        setDay(city, day);
        return city;
    }

    private static void setDay(CityWeatherInfo city, boolean day) {
        long now = System.currentTimeMillis();
        // By day, sunrise was 3 h ago and sunset is in 3 h. By night, both are still ahead, with
        // sunrise in 3 h and sunset in 6 h, so now falls before sunrise.
        city.mWeatherMainInfo.mSunRise = day ? now - 3 * HOUR : now + 3 * HOUR;
        city.mWeatherMainInfo.mSunSet = day ? now + 3 * HOUR : now + 6 * HOUR;
    }
}
