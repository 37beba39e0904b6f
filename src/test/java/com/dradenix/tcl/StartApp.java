/*
 * Walks the app's screens the way a user would. start builds each activity from the intent the
 * previous one started and gives it time to settle. It accepts any showing dialog that has the
 * consent button, saves a picture of the screen and moves to the next started activity. It stops
 * when nothing is started or after eight screens, so a loop between screens cannot run forever.
 * settle moves the main looper's clock and real time together, and save lays out, draws, names and
 * prints each screen.
 */
package com.dradenix.tcl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.tcl.activity.main.PushSplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README), not a test: Android creates Gl, then the launcher activity CSplashScreen opens with the
 * server stand-in up and the device at Shanghai; it follows each activity the app starts, accepts the first-run
 * consent as a user would, saves a PNG of each screen to target/screens/ and prints the screen's visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * The path is relative to the working directory, and start creates it with mkdirs before the
     * first save.
     */
    private final File dir = new File("target/screens");
    /**
     * Counts the saved pictures, so the file names sort in the order they were taken, starting at
     * 01.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // Must run before any activity is built, since the app's state has to exist first; the
        // device position is set right after.
        AppSupport.setUp();
        AppSupport.setPosition(31.23, 121.47);
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> next = CSplashScreen.class;
        for (int screens = 0; next != null && screens < 8; screens++) {
            // setup runs create, start and resume, so each screen's first main-looper work happens
            // here.
            Activity activity = Robolectric.buildActivity(next, intent).setup().get();
            // the pushed splash slides away after its 3 s: saved while it shows
            settle(activity instanceof PushSplashActivity ? 50 : 150);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                save(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                View ok = dialog.findViewById(R.id.first_enter_ok);
                // Only a dialog with the consent button is clicked. Any other dialog is saved but
                // stays showing, and the activity's own picture does not include the dialog's
                // window.
                if (ok != null) {
                    ok.performClick();
                    settle(150);
                }
            }
            save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            intent = shadowOf(AppSupport.app()).getNextStartedActivity();
            // Each next screen is built fresh from the started intent so that its extras reach it.
            // The earlier activity is never destroyed.
            next = intent == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    /**
     * Lets the app's threads and the server answer for a while (20 ms a round). The main looper's clock moves on with them, so
     * that the app's delayed messages (such as the first run's located-city step) run as they would on a device.
     */
    private void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // idleFor moves the looper clock by 20 ms and runs whatever falls due, and the sleep
            // gives real threads the same 20 ms. For example, 150 rounds are 3 s on both clocks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private void save(String name, View root) throws Exception {
        // A view that was never laid out (width 0) is measured at 720 px wide, which is 360dp at
        // xhdpi's 2x density, with its height capped at 1280 px.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // Math.max(1, ...) keeps createBitmap from being asked for a zero height, which it
        // rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY); // where a SurfaceView's own surface (the weather scene) would show
        root.draw(canvas);
        // For example, shot 3 and the name MainActivity give 03-MainActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== " + file + "\n" + text);
    }

    private static void collectText(View view, StringBuilder out) {
        // A hidden view and all its children are skipped, so only text a user could see is
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
