/*
 * Opens screens the way the app starts them and records every ActivityController in opened, so the
 * add-city and city-manager tests can close them. afterConsent starts the launcher splash, accepts
 * the consent dialog and returns the intent that follows. open builds whichever activity an intent
 * names. All waiting goes through tick, which moves the main looper's clock while polling.
 */
package com.dradenix.tcl.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.CSplashScreen;
import com.dradenix.tcl.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the add-city and city-manager tests share: screens opened as the app opens them, and waiting with the main looper's clock moving. */
final class Screens {
    /** The screens opened, in order; the tests close them. */
    final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** The splash screen with the consent accepted; the intent it starts next. */
    Intent afterConsent() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<CSplashScreen> splash = Robolectric.buildActivity(CSplashScreen.class, launch).setup();
        // The splash is recorded before the consent click, so it is closed even if a later step
        // fails.
        opened.add(splash);
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.first_enter_ok).performClick();
        return waitForStart();
    }

    Activity open(Intent intent) {
        try {
            // The class is resolved from the intent's component name. An unknown name becomes an
            // AssertionError, so the test fails instead of throwing a checked exception.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            opened.add(c);
            // A condition that is always true still advances the clock 20 ms twice, letting posted
            // messages run.
            tick("the screen to settle", () -> true);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent waitForStart() {
        // A one-element array lets the lambda hand out the intent it takes from the queue.
        Intent[] next = new Intent[1];
        tick("an activity to start", () -> (next[0] = shadowOf(AppSupport.app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Like AppSupport.waitFor, with the main looper's clock moving on as the app's delayed messages need. */
    static void tick(String what, BooleanSupplier condition) {
        AppSupport.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
        // After the condition holds, 20 more ms run whatever the satisfying step posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
