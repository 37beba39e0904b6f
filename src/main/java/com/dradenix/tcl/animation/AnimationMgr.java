/*
 * Draws weather scenes onto the surface held by a SurfaceHolder. updateScene swaps in the scene
 * built by SceneFactory, and drawOneFrame locks the canvas, draws that scene once and posts the
 * frame. drawStaticWeather cross-fades from SceneFactory.previousScene to
 * SceneFactory.currentScene in steps of 15 alpha while Gl.isUpdating() stays true.
 * runAnimationLoop keeps drawing frames, about 15 ms apart, while Gl.isAlreadyChecked() stays
 * true, and sleeps in 30 ms steps while paused. Other threads stop either loop by clearing those
 * Gl flags; the lock field guards scene replacement and the drawing in drawOneFrame and
 * drawStaticWeather.
 */
package com.dradenix.tcl.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.animation.base.Scene;
import com.dradenix.tcl.animation.util.AnimationUtil;
import com.dradenix.tcl.util.log.MojiLog;

public class AnimationMgr {
    /**
     * Opacity of the outgoing scene during a cross-fade, counting down from 255; it is put back to
     * 255 when each fade ends.
     */
    private int alpha = 255;
    private final Object lock = new Object();
    private SurfaceHolder holder;
    private SceneFactory factory;
    private boolean paused;
    // The current weather
    private Scene scene;

    private static final String TAG = AnimationMgr.class.getName();

    public AnimationMgr(SurfaceHolder holder) {
        this.holder = holder;
        factory = SceneFactory.getInstance();
    }

    public void setPaused(boolean paused) {
        synchronized (lock) {
            this.paused = paused;
        }
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * The factory returns its existing scene object when the weather id has not changed, so
     * calling this repeatedly does not always build a new scene.
     */
    public void updateScene(Context context, boolean doAnimation) {
        synchronized (lock) {
            scene = factory.createScene(context, doAnimation);
        }

    }

    /**
     * Draws one frame of the current scene
     */
    public void drawOneFrame() {
        Canvas canvas = null;

        try {
            // lockCanvas can return null while the surface is not ready; in that case nothing is
            // drawn and nothing is posted.
            canvas = holder.lockCanvas();
            if (canvas != null && scene != null) {
                synchronized (lock) {
                    scene.draw(canvas);
                }
            }
        } catch (final Exception e) {
            MojiLog.error(TAG, "drawOneFrame", e);
        } finally {
            // Unlocking only a canvas that was actually locked; the post is what puts the drawn
            // frame on screen.
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
    /**
     * Redraws one frame of the current scene
     */
    public void redraw() {
        drawOneFrame();
    }
    /**
     * Draws weather when the weather type changes
     */
    public void drawStaticWeather() {
        // Arms the fade loop below; sendUpdateMessage and stopRenderThread clear this flag from
        // another thread to end the fade early.
        Gl.setUpdating(true);
        Scene newScene = SceneFactory.currentScene;
        Scene oldScene = SceneFactory.previousScene;

        // A fade runs only when a previous scene exists and is a different object; when the
        // weather id is unchanged the factory sets previousScene to the same object, so nothing is
        // drawn here.
        if (oldScene != null && newScene != oldScene) {
            // Base opacity of the outgoing scene; both scenes are scaled by it, and the new scene
            // gets it back in full when the fade ends.
            final float sceneAlpha = oldScene.getAlpha();
            while (Gl.isUpdating()) {
                Canvas canvas = null;
                if (newScene == null || oldScene == null) {
                    Gl.setUpdating(false);
                    continue;
                }
                // While the surface is missing or invalid the loop retries at once, until the
                // surface becomes valid or the updating flag is cleared.
                if (holder.getSurface() == null
                        || holder.getSurface().isValid() == false) {
                    continue;
                }
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        // Draws the old scene
                        synchronized (lock) {
                            if (oldScene != null) {
                                // The old gradient is drawn fully opaque, and the new gradient
                                // goes on top at 255 - alpha, so the background blends from one to
                                // the other.
                                oldScene.drawGradient(canvas, 255);
                                // Worked example: frames are drawn at alpha 255, 240, …, 15, 0,
                                // which is 18 frames; in the first the old scene has full
                                // sceneAlpha and the new one 0, and in the last the reverse.
                                oldScene.setAlpha(alpha * sceneAlpha / 255f);
                                oldScene.drawScene(canvas);
                                oldScene.update();
                                oldScene.frameCount++;
                            }
                        }
                        // Draws the new scene
                        synchronized (lock) {
                            newScene.drawGradient(canvas, 255 - alpha);
                            newScene.setAlpha(((255 - alpha) * sceneAlpha) / 255f);
                            newScene.drawScene(canvas);
                            newScene.update();
                            newScene.frameCount++;
                        }
                        // Handles the alpha change
                        alpha -= 15;
                        // After the frame drawn at alpha 0 the value drops to -15; this resets it,
                        // gives the new scene its full opacity and ends the loop.
                        if (alpha < 0) {
                            alpha = 255;
                            newScene.setAlpha(sceneAlpha);
                            Gl.setUpdating(false);
                        }
                    }
                } catch (Exception e) {
                    MojiLog.error(TAG, "drawStaticWeather", e);
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }

            // Repeated after the loop because the loop can also end when another thread clears the
            // updating flag partway through a fade.
            alpha = 255;
            if (newScene != null) {
                newScene.setAlpha(sceneAlpha);
            }
            Gl.setUpdating(false);
        }
    }
    /**
     * Draws weather when animation is on
     */
    public void runAnimationLoop() {
        // Starts the one-second window that the frame counter below measures against.
        AnimationUtil.setLastRefreshMillis(System.currentTimeMillis());
        Canvas canvas = null;
        long durationTime;
        int fps = 0;
        // Keeps the loop running; sendUpdateMessage, sendDelayedMessage and stopRenderThread clear
        // this flag so the render thread returns to its message queue.
        Gl.setAlreadyChecked(true);

        while (Gl.isAlreadyChecked()) {
            if (!paused) {
                // An invalid surface makes the loop retry at once, without sleeping.
                if (holder.getSurface() == null
                        || holder.getSurface().isValid() == false) {
                    continue;
                }

                try {
                    long start = System.currentTimeMillis();
                    AnimationUtil.setSceneStartMillis(System.currentTimeMillis());
                    canvas = holder.lockCanvas();

                    // No canvas is available yet, so the loop yields and tries again.
                    if (canvas == null) {
                        Thread.yield();
                        continue;
                    }

                    synchronized (this) {
                        if (scene != null) {
                            scene.draw(canvas);
                        }
                    }
                    durationTime = System.currentTimeMillis() - start;

                    // Updates the fps only once per second
                    if (AnimationUtil.getSceneStartMillis() - AnimationUtil.getLastRefreshMillis() >= 1000) {
                        AnimationUtil.setLastRefreshMillis(System.currentTimeMillis());
                        fps = 0;
                    } else {
                        fps++;
                    }

                    // Controls the speed of the animation
                    if (durationTime > 0 && (durationTime - 15) < 0) {
                        Thread.sleep(15 - durationTime);
                    }
                } catch (Exception e) {
                    MojiLog.error(TAG, "drawAnimationWeather error", e);
                } finally {
                    try {
                        // A canvas is posted only while the surface is still valid at this point.
                        if (canvas != null && holder.getSurface() != null
                                && holder.getSurface().isValid()) {
                            holder.unlockCanvasAndPost(canvas);
                            Thread.sleep(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // If paused, just sleeps 30ms and check again
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * After this, scene is null, so drawOneFrame and the animation loop draw nothing until
     * updateScene runs again.
     */
    public void release() {

        if (null != scene) {
            scene.recycle();
        }
        scene = null;
        AnimationUtil.clearAll();
    }
}
