/*
 * Owns the RenderThread and drives it with messages. surfaceCreated starts the thread when the
 * screen is on, and surfaceDestroyed sends it quit message 3. updateWeather turns the current
 * city's weather into an icon index; applyWeatherType and switchWeatherType then either rebuild
 * the scene and send 1 (fade, then animate) or 2 (fade, then one redraw), or resume after 800 ms
 * with 5 (animate) or 6 (redraw). Before each send, the Gl updating and alreadyChecked flags are
 * cleared so a running fade or animation loop exits, and pending render messages are dropped so
 * that only the latest request runs.
 */
package com.dradenix.tcl.animation;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.animation.base.Scene;
import com.dradenix.tcl.animation.util.AnimationUtil;
import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

public class SceneSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    static final String TAG = SceneSurfaceView.class.getName();
    public SurfaceHolder holder;
    /**
     * When true, setRenderPaused ignores requests.
     */
    public boolean paused = false;
    RenderThread.RenderHandler renderHandler;
    RenderThread renderThread;
    // The current weather type. Used to check if it changes.
    int weatherType = 999;
    private Context context;
    private int lastSceneId = -1;
    /**
     * Receives message 0 from the render thread once that thread is ready.
     */
    final Handler handler = new SceneSurfaceHandler(SceneSurfaceView.this);

    public SceneSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public SceneSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public SceneSurfaceView(Context context, boolean setPause) {
        super(context);
        init(context);
        paused = setPause;
    }

    private void init(Context context) {
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        // A transparent surface lets views behind this one show through undrawn areas.
        holder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MojiLog.debug(TAG, "surfaceCreated");
        startRenderThread();
    }

    // Recycles the animation
    public synchronized void releaseAnimation() {
        // Releasing runs only while the thread is alive; the scene is recycled but the thread
        // keeps running.
        if (renderThread != null && renderThread.isAlive()) {
            renderThread.getAnimationMgr().release();
        }
    }

    public synchronized void startRenderThread() {
        long startts = System.currentTimeMillis();
        if (lastSceneId == -1) {
            lastSceneId = AnimationUtil.getCurrentWeatherId();
        }
        // A new thread is started only when none is alive and the screen is on; otherwise
        // renderThread may stay null, and the send methods then do nothing.
        if (renderThread == null || !renderThread.isAlive()) {
            if (Gl.isScreenOn2()) {
                renderThread = new RenderThread(holder, handler);
                renderThread.start();
            }
        }
        MojiLog.debug("chao", "start:" + (System.currentTimeMillis() - startts));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        MojiLog.debug(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MojiLog.debug(TAG, "surfaceDestroyed");
        final long start = System.currentTimeMillis();
        stopRenderThread();
        MojiLog.debug("chao",
                "surfaceDestroed:" + (System.currentTimeMillis() - start));
    }

    public Scene getScene() {
        return renderThread == null ? null : renderThread.getScene();
    }

    public void updateWeather(final boolean isAnimEnabled) {

        final CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getLastForceCityIndex());

        // Builds the advertisement background folder from the app's files dir and the value mapped
        // to this city's ID.
        Constants.WEATHER_AD_BG = Gl.getAppContext().getFilesDir() + "/WeatherBg"
                + Gl.getWeatherBgAdRelation().get(cityInfo.m_cityID + "") + "/";
        // isAnim comes from the global setting and picks the kind of message sent, while the
        // isAnimEnabled parameter picks switch or apply.
        boolean isAnim = Gl.isWeatherAnimEnabled();
        boolean isDay = UiUtil.isDay(cityInfo);
        // Gets the weather id common to different weather APIs
        int weatherType = UiUtil.getWeatherIconIndex(cityInfo.mWeatherMainInfo.mWeatherId, isDay);

        // On the switch path an unchanged type still resumes drawing after a delay; on the apply
        // path an unchanged type sends nothing.
        if (isAnimEnabled) {
            switchWeatherType(weatherType, isAnim);
        } else {
            applyWeatherType(weatherType, isAnim);
        }

    }

    /**
     * Applies the weather type if it changed.
     */
    public void applyWeatherType(int weatherType, boolean animEnabled) {
        // Applies the new weather type if this one is new
        if (this.weatherType != weatherType
                || (this.weatherType == 44 && weatherType == 44)
                || Util.isForceRefresh()) {
            this.weatherType = weatherType;
            sendUpdateMessage(animEnabled);
        }
        // Called whether or not an update was sent.
        Util.onWeatherApplied(context);
    }

    /**
     * Switches the weather type from the old one to this one.
     */
    public void switchWeatherType(int weatherType, boolean animEnabled) {
        // Switches the new weather type if this one is new
        if (this.weatherType != weatherType
                || (this.weatherType == 44 && weatherType == 44) || Util.isForceRefresh()) {
            this.weatherType = weatherType;
            sendUpdateMessage(animEnabled);
        } else {
            sendDelayedMessage(animEnabled);
        }
        Util.onWeatherApplied(context);
    }

    public void sendUpdateMessage(boolean doAnimation) {
        if (renderThread != null) {
            // The render handler exists only after the thread's run has started its looper; before
            // then the request is dropped.
            if (renderHandler == null) {
                renderHandler = renderThread.getHandler();
            }
            if (renderHandler == null) {
                return;
            }
            // Clearing both flags makes drawStaticWeather and runAnimationLoop leave their loops,
            // so the render thread can take the new message.
            Gl.setAlreadyChecked(false);
            Gl.setUpdating(false);

            // Updates the scene first
            renderThread.setWeatherScene(getContext(), doAnimation);

            // Removes all messages in the queue
            removePendingMessages();

            // Sends message to render thread,
            // which will draw weather and then run animation loop
            final Message msg = new Message();
            // On message 1 the render thread skips the fade on its first run, then animates; on
            // message 2 it fades, then redraws one frame.
            if (doAnimation)
                msg.what = 1;
            else
                msg.what = 2;
            renderHandler.sendMessage(msg);
        }
    }

    // Redraws the unchanged weather after a delay
    public void sendDelayedMessage(boolean doAnimation) {
        if (renderThread != null) {
            if (renderHandler == null) {
                renderHandler = renderThread.getHandler();
            }
            if (renderHandler == null) {
                return;
            }
            Gl.setAlreadyChecked(false);
            Gl.setUpdating(false);

            // Removes all messages in the queue
            removePendingMessages();

            // Sends message to render thread,
            // which will run the animation loop or redraw one frame
            final Message msg = new Message();
            if (doAnimation)
                msg.what = 5;
            else
                msg.what = 6;
            // No scene is rebuilt on this path; after 800 ms the render thread resumes the loop
            // (5) or redraws one frame (6).
            renderHandler.sendMessageDelayed(msg, 800);
        }
    }

    private void removePendingMessages() {
        if (renderHandler != null) {
            renderHandler.removeMessages(1);
            renderHandler.removeMessages(2);
            renderHandler.removeMessages(5);
            renderHandler.removeMessages(6);
        }
    }

    public void stopRenderThread() {
        Gl.setAlreadyChecked(false);
        Gl.setUpdating(false);
        // The quit message is sent only when the handler is known and the thread is alive;
        // renderThread is cleared either way, so the next startRenderThread creates a new thread.
        if (renderHandler != null && renderThread != null
                && renderThread.isAlive()) {
            final Message msg = renderHandler.obtainMessage(3);
            renderHandler.sendMessage(msg);
        }
        renderThread = null;
        MojiLog.debug(TAG, "quit Render Thread -- end ");
    }

    public void setRenderPaused(boolean pause) {
        // Ignored while this view's own paused field is true.
        if (renderThread != null && !paused) {
            renderThread.setPaused(pause);
        }
    }
}
