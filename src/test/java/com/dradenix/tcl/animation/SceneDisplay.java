/*
 * attach puts the display into the view's holder field before the activity resumes. The view's
 * render thread then calls lockCanvas and unlockCanvasAndPost for each frame, while the test
 * thread reads frames() and frame(). Posting, counting and copying are synchronized on the
 * display, so a copy never sees a half-written frame. Only the render thread touches drawing,
 * which stays unguarded.
 */
package com.dradenix.tcl.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dradenix.tcl.R;

/**
 * The display surface behind MainActivity's scene view, which Robolectric's SurfaceView lacks: the
 * render thread draws its frames into a bitmap of the screen's size, and each posted frame is kept.
 * close() tells the view its surface is gone, as Android does when the window goes, and waits for
 * the render thread to end.
 */
public final class SceneDisplay implements SurfaceHolder {
    private final SceneSurfaceView view;
    private final Bitmap drawing;
    private final Bitmap posted;
    /**
     * isValid always answers true, so any validity check the render loop makes on the surface
     * passes.
     */
    private final Surface surface = new Surface() {
        @Override
        public boolean isValid() {
            return true;
        }
    };
    /**
     * Guarded by this; incremented once for each posted frame.
     */
    private int frames;

    private SceneDisplay(SceneSurfaceView view, int width, int height) {
        this.view = view;
        // The render thread draws into drawing without a lock; only the copy into posted takes the
        // lock.
        drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        posted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Puts a display behind the activity's scene view; call before the activity resumes. */
    public static SceneDisplay attach(Activity activity) {
        SceneSurfaceView view = (SceneSurfaceView) activity.findViewById(R.id.weather_bkg);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        SceneDisplay display = new SceneDisplay(view, width, height);
        // The view takes its holder from this field, so it must be set before the render thread
        // starts.
        view.holder = display;
        return display;
    }

    public SceneSurfaceView view() {
        return view;
    }

    /** Frames the render thread has posted so far. */
    public synchronized int frames() {
        return frames;
    }

    /** A copy of the last posted frame. */
    public synchronized Bitmap frame() {
        return posted.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The surface goes: the view stops its render thread, which this waits for. */
    public void close() throws InterruptedException {
        // Read before surfaceDestroyed, which stops the thread; the join waits at most five
        // seconds, so a stuck thread does not hang the test.
        RenderThread thread = view.renderThread;
        view.surfaceDestroyed(this);
        if (thread != null) {
            thread.join(5000);
        }
    }

    @Override
    public Canvas lockCanvas() {
        // Each lock wraps the same drawing bitmap, so whatever the previous frame drew is still
        // there.
        return new Canvas(drawing);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public synchronized void unlockCanvasAndPost(Canvas canvas) {
        // Copies the finished frame under the lock, so frame() always returns a whole frame.
        new Canvas(posted).drawBitmap(drawing, 0, 0, null);
        frames++;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public Rect getSurfaceFrame() {
        // Reports the bitmap's size, which attach took from the display metrics.
        return new Rect(0, 0, drawing.getWidth(), drawing.getHeight());
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    /**
     * Callbacks are ignored: close calls surfaceDestroyed on the view itself.
     */
    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
