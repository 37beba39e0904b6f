/*
 * Tests the launcher activity CSplashScreen from its consent dialog onward. startAndConsent builds
 * the activity with the launcher intent, takes the consent dialog as the latest dialog and taps
 * its OK button. nextActivity then reads which activity the app started. Whether a city is saved
 * decides the next screen. A permission denied for good leads through an exit dialog to the app's
 * settings page and back.
 */
package com.dradenix.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.dradenix.tcl.activity.main.AddCityFirstRunActivity;
import com.dradenix.tcl.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: Gl, then the launcher's consent dialog, the permission check and the next screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CSplashScreenTest extends AppSession {
    /** The launcher activity as Android opens it, with the consent dialog accepted. */
    private static CSplashScreen startAndConsent() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CSplashScreen splash = Robolectric.buildActivity(CSplashScreen.class, launcher).setup().get();
        // The consent dialog must be the latest dialog shown during setup. Any dialog opened after
        // it would be picked up here instead.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.first_enter_ok).performClick();
        return splash;
    }

    private static Intent nextActivity() {
        return shadowOf(AppSupport.app()).getNextStartedActivity();
    }

    @Test
    public void consentWithoutACityOpensTheAddCityScreen() {
        CSplashScreen splash = startAndConsent();

        Intent next = nextActivity();
        assertEquals(AddCityFirstRunActivity.class.getName(), next.getComponent().getClassName());
        // Index 0 and isNoDisplayLocation true are what the add-city screen receives on a first
        // run. The defaults -1 and false make a missing extra fail these checks.
        assertEquals(0, next.getIntExtra("cityindex", -1));
        assertTrue(next.getBooleanExtra("isNoDisplayLocation", false));
        assertTrue(splash.isFinishing());
        // The first-run flag is stored as false. Its default of true makes a missing key fail the
        // check.
        assertFalse(AppSupport.app().getSharedPreferences("share", 0).getBoolean("isFirstRun", true));
    }

    @Test
    public void consentWithASavedCityOpensTheMainScreen() {
        AppSupport.addCity(340, "上海");
        startAndConsent();

        Intent next = nextActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("screen_icon", next.getStringExtra("Intent_From"));
    }

    /** Home while the consent dialog shows, then back to the app: the dialog is there again. */
    @Test
    public void theConsentDialogComesBackAfterHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<CSplashScreen> splash = Robolectric.buildActivity(CSplashScreen.class, launcher).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        // pause and stop stand for the Home key. The dialog hides with the activity, and restart
        // plus resume must show it again.
        splash.pause().stop();
        assertFalse(consent.isShowing());
        splash.restart().resume();
        assertTrue(consent.isShowing());
    }

    @Test
    public void aPermissionDeniedForGoodShowsTheExitDialog() {
        // With READ_PHONE_STATE denied, the app requests permissions after consent. The request
        // code it uses must be 331.
        shadowOf(AppSupport.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        CSplashScreen splash = startAndConsent();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(331, asked.requestCode);

        // the user denies the phone permission and asks not to be asked again (no rationale)
        int[] results = new int[asked.requestedPermissions.length];
        // Builds the answer the system would give, in the order the permissions were requested:
        // only the phone permission is denied, and every other one is granted.
        for (int i = 0; i < results.length; i++) {
            results[i] = Manifest.permission.READ_PHONE_STATE.equals(asked.requestedPermissions[i])
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);

        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        String text = ((TextView) exit.findViewById(R.id.content)).getText().toString();
        // The text must name the phone permission (电话) and its purpose. Passing the text as the
        // message shows the real dialog text when the check fails.
        assertTrue(text, text.contains("电话") && text.contains("用于识别设备"));

        // settings: the app's page; back from it with the permission granted, the app goes on
        exit.findViewById(R.id.first_enter_ok).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.dradenix.tcl", settings.intent.getDataString());
        // The app passes code 111, and receiveResult below answers that same request.
        assertEquals(111, settings.requestCode);
        shadowOf(AppSupport.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission is granted before the result arrives, so the app's next check passes.
        // With no city saved, it goes on to the add-city screen.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(AddCityFirstRunActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
