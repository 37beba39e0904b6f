package com.dradenix.tcl.animation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.dradenix.tcl.animation.base.Scene;
import com.dradenix.tcl.util.log.MojiLog;

/**
 * A Looper thread driven by codes from the UI thread: 1 updates with animation, 2 draws static
 * weather, 3 quits, 5 resumes the loop, 6 redraws one frame.
 */
public final class RenderThread extends Thread {

    // The message handler for the render thread
    public class RenderHandler extends Handler {
        // Handles messages sent from the UI thread
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case 1:
                // Draws static weather first and then starts animation loop
                if (firstRun) {
                    firstRun = false;
                } else {
                    if (animationMgr == null) {
                        break;
                    }
                    // Draw static weather unless it is the first run
                    animationMgr.drawStaticWeather();
                }
                // Starts running animation
                animationMgr.runAnimationLoop();
                break;

            case 2:
                // Draws static weather only
                animationMgr.drawStaticWeather();
                animationMgr.redraw();
                break;

            case 3:
                // Quit thread
                release();
                // Quitting the looper lets run() return and the thread end.
                Looper.myLooper().quit();
                break;
            case 5:
                animationMgr.runAnimationLoop();
                break;
            case 6:
                animationMgr.redraw();
                break;
            default:
                break;
            }
        }
    };
    private final Handler mainHandler;
    private static final String TAG = RenderThread.class.getName();
    // Draws the weather scenes
    private final AnimationMgr animationMgr;
    private boolean firstRun;
    // This is used for communication between the UI thread and the render
    // thread
    private RenderHandler handler;

    public RenderThread(SurfaceHolder holder, Handler uiHandler) {
        mainHandler = uiHandler;
        firstRun = true;
        animationMgr = new AnimationMgr(holder);
    }

    public void setPaused(boolean pause) {
        animationMgr.setPaused(pause);
    }

    public RenderHandler getHandler() {
        return handler;
    }

    public void setWeatherScene(Context context, boolean doAnimation) {
        MojiLog.debug(TAG, "setWeatherScene");
        animationMgr.updateScene(context, doAnimation);
    }

    public Scene getScene() {
        return animationMgr.getScene();
    }

    public AnimationMgr getAnimationMgr() {
        return animationMgr;
    }

    public void release() {
        animationMgr.release();
    }

    @Override
    public void run() {
        // The Looper must be prepared before the handler is created so the handler binds to this
        // thread. getHandler() returns null until then.
        Looper.prepare();
        handler = new RenderHandler();

        // Draws one frame when thread first starts up
        animationMgr.drawOneFrame();
        // Code 0 tells the UI-side handler that this thread's handler now exists.
        Message msg = mainHandler.obtainMessage(0);
        mainHandler.sendMessageDelayed(msg, 0);
        Looper.loop();
    }
}
