/*
 * Maps the current weather id from AnimationUtil to a Scene subclass, using day or night from the
 * city shown by Gl.getLastForceCityIndex(). A single shared instance keeps the last built scene in
 * static currentScene and the one before it in previousScene, which AnimationMgr.drawStaticWeather
 * reads to cross-fade between them. Each scene records in tick the id it was built for, so a
 * request with an unchanged id returns the same object.
 */
package com.dradenix.tcl.animation;

import android.content.Context;

import com.dradenix.tcl.Gl;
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
import com.dradenix.tcl.animation.util.AnimationUtil;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.log.MojiLog;

public class SceneFactory {

    /**
     * Static, so it is shared by every caller; AnimationMgr reads this field and previousScene
     * directly.
     */
    public static Scene currentScene = null;
    static Scene previousScene = null;
    private static SceneFactory instance;

    /**
     * Lazily creates the single instance on the first call.
     */
    public static SceneFactory getInstance() {
        if (instance == null)
            instance = new SceneFactory();

        return instance;
    }

    private SceneFactory() {
    }

    /**
     * Creates scene by weather id
     */
    public Scene createScene(Context context, boolean animate) {

        final int sceneId = AnimationUtil.getCurrentWeatherId();

        // If city null, set weather to NA
        CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        // With no city info an NAScene is returned; this path does not move the old scene into
        // previousScene and does not set tick.
        if (cityInfo == null) {
            currentScene = new NAScene(context, true, true);
            return currentScene;
        }

        boolean isDay = UiUtil.isDay(cityInfo);
        // Set before the reuse check, so when the id is unchanged both fields point to the same
        // object, which drawStaticWeather treats as "no change".
        previousScene = currentScene;

        // If weather is not changed
        if (currentScene != null && currentScene.tick == sceneId) {
            return currentScene;
        }

        MojiLog.debug(this, ("sceneId = " + sceneId));

        switch (sceneId) {
            case 1:
            case 2:
                currentScene = new SunnyScene(context, animate, isDay);
                break;
            case 3:
            case 4:
                currentScene = new CloudyScene(context, animate, isDay);
                break;
            case 5:
                currentScene = new OvercastScene2(context, animate, isDay);
                break;
            case 6:
            case 7:
                currentScene = new RainyScene(context, animate, isDay, 0);
                break;
            case 8:
                currentScene = new LightScene(context, animate, isDay);
                break;
            case 9:
            case 10:
                currentScene = new HailScene(context, animate, isDay);
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                // Integer division groups the ids in pairs: 13 and 14 give 1, 15 and 16 give 2, 17
                // and 18 give 3.
                currentScene = new RainyScene(context, animate, isDay, (1 + (sceneId - 13) / 2));
                break;
            case 19:
            case 20:
                currentScene = new SnowScene(context, animate, isDay);
                break;
            case 21:
            case 22:
                currentScene = new SnowScene(context, animate, isDay);
                break;
            case 23:
            case 24:
            case 25:
            case 26:
                currentScene = new SnowScene(context, animate, isDay);
                break;
            case 27:
            case 28:
                currentScene = new FogScene(context, animate, isDay);
                break;
            case 29:
            case 30:
                // Ids 29 and 30 use the RainyScene constructor without the fourth argument.
                currentScene = new RainyScene(context, animate, isDay);
                break;
            case 31:
                currentScene = new DustScene(context, animate, isDay);
                break;
            case 32:
                currentScene = new HazyScene(context, animate, isDay);
                break;
            case 40:
                currentScene = new NAScene(context, animate, isDay);
                break;
            // Any id not listed, 11 and 12 included, falls back to NAScene, the same as id 40.
            default:
                currentScene = new NAScene(context, animate, isDay);
                break;
        }
        // Records the id so that the next call with the same id reuses this scene.
        currentScene.tick = sceneId;
        return currentScene;
    }
}
