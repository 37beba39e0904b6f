/*
 * Wraps MainActivity in a Robolectric ActivityController. The constructor creates the activity,
 * attaches a SceneDisplay before start, and then sizes an offscreen canvas to the decor view.
 * frame() advances the main looper 50 ms and draws the decor into that canvas; waitFor and drag
 * call it repeatedly, so the app's timers, animations and drawing run as the test proceeds. The
 * page and view lookups go through MainFragment.instance and need the fragment's pages to exist.
 * close tears down in pause, stop, display, destroy order, and takes the already-destroyed case
 * too.
 */
package com.dradenix.tcl.activity.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.animation.SceneDisplay;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen as the tests drive it: opened as the splash screen opens it, with a display
 * surface behind the scene, drawn frame by frame while the app works, touched as a finger would,
 * and closed as Android closes it.
 */
public final class MainScreen {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final SceneDisplay display;
    private final Canvas screen;

    private MainScreen(Intent intent) {
        Gl.setLastForceCityIndex(0);
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        activity = controller.get();
        // The display is attached after create and before start, so it is in place for the rest of
        // the lifecycle calls.
        display = SceneDisplay.attach(activity);
        controller.start().postCreate(null).resume().visible();
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps the bitmap at least 1×1, since createBitmap rejects a zero width or
        // height, for instance when the decor view has not been laid out.
        screen = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
    }

    /** The intent CSplashScreen opens the main screen with. */
    public static Intent splashIntent() {
        return new Intent(AppSupport.app(), MainActivity.class).putExtra("first_splash", "from_splash")
                .putExtra("Intent_From", "screen_icon");
    }

    public static MainScreen open() {
        return open(splashIntent());
    }

    public static MainScreen open(Intent intent) {
        return new MainScreen(intent);
    }

    /**
     * Runs the app until the condition holds (up to 20 s): each round the main looper's clock moves
     * on 50 ms, so delayed messages, timers and animations run, and the window is drawn as the
     * display would draw it, while the app's threads and the server work.
     */
    public void waitFor(String what, BooleanSupplier condition) {
        // The deadline is measured on the wall clock, not the looper's clock, because each round
        // also sleeps 10 ms so the app's threads and the server can work.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            frame();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // round still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** 50 ms of the app's time and one drawn frame. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Drawing is skipped once the activity is destroyed, so frame can still be called after
        // close.
        if (!activity.isDestroyed()) {
            activity.getWindow().getDecorView().draw(screen);
        }
    }

    /** The page of the city at this index. */
    public WeatherFragment page(int index) {
        return (WeatherFragment) MainFragment.instance.pagerAdapter.getItem(index);
    }

    public View view(int page, int id) {
        View root = page(page).getView();
        // Returns null when the page's fragment has no view yet.
        return root == null ? null : root.findViewById(id);
    }

    public String text(int page, int id) {
        View view = view(page, id);
        // Returns null both for a missing view and for a view that is not a TextView.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public String title() {
        return MainFragment.instance.titleName.getText().toString();
    }

    /** A finger moves from (x0, y0) to (x1, y1) over the view in 10 steps and lifts. */
    public void drag(View target, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            frame();
            // Each move lies i/10 of the way along; from x 900 to x 100, step 5 is at x 500. The
            // looper runs a frame before each move.
            target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Swipes the city pager one page to the left (to the next city). */
    public void swipeToNext() {
        View pager = MainFragment.instance.pager;
        int w = pager.getWidth();
        // Swipes from 90% to 10% of the width at one third of the height; on a 360 px pager that
        // is x 324 to x 36.
        drag(pager, w * 0.9f, pager.getHeight() / 3f, w * 0.1f, pager.getHeight() / 3f);
    }

    /** Pulls the page's list down from its top far enough to start a refresh. */
    public void pullDown(int page) {
        View list = page(page).listView;
        // The pull is 200 dp scaled by density; at density 2 that is 400 px, from y 10 to y 410.
        drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, 10 + list.getResources().getDisplayMetrics().density * 200);
    }

    /** Leaves the screen as Android does: paused, stopped, its surface gone, destroyed. */
    public void close() throws InterruptedException {
        // If the activity is already destroyed, only the display is closed, since the controller's
        // lifecycle has already ended.
        if (!activity.isDestroyed()) {
            controller.pause().stop();
            display.close();
            controller.destroy();
        } else {
            display.close();
        }
        // A last frame idles the looper so work posted during teardown runs; nothing is drawn
        // because the activity is now destroyed.
        frame();
        Gl.setLastForceCityIndex(0);
    }
}
