/*
 * Runs on the view's side to handle message 0, which RenderThread.run sends once its looper and
 * handler exist. It collects the render thread's handler, stores the weather icon index for the
 * current city in the view, and asks for a scene update using the global animation setting.
 */
package com.dradenix.tcl.animation;

import android.os.Handler;
import android.os.Message;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.log.MojiLog;

class SceneSurfaceHandler extends Handler {
    final SceneSurfaceView surfaceView;

    SceneSurfaceHandler(SceneSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            try {
                // The render handler is created inside RenderThread.run, so it can only be read
                // once this message arrives.
                surfaceView.renderHandler = surfaceView.renderThread
                        .getHandler();
                boolean isDay = UiUtil.isDay(WeatherData.getCityInfo(Gl.getLastForceCityIndex()));
                surfaceView.weatherType = UiUtil.getWeatherIconIndex(
                        WeatherData.getCityInfo(Gl.getLastForceCityIndex()).mWeatherMainInfo.mWeatherId, isDay);
                surfaceView
                        .sendUpdateMessage(Gl.isWeatherAnimEnabled());
            } catch (Exception e) {
                e.printStackTrace();
                MojiLog.error(SceneSurfaceView.TAG, e.getMessage());
            }
            break;
        default:
            break;
        }
    }
}
