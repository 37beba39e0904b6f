/*
 * Checks the alert list screen against the alerts that WeatherMaker produces for a city at the
 * current time. The screen must show one row per alert with name, content, publisher and icon, and
 * a share button that starts a chooser; it must finish at once when the city has no alerts.
 * cityWithAlerts picks a city from CityData by whether alerts are in force now. open adds that
 * city as index 0, refreshes it and launches the activity.
 */
package com.dradenix.tcl.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.util.AlertUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.CityData;
import stub.server.WeatherMaker;

/** The alert list of a city page (WeatherFragment's cityview_alert sends a plain intent). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WeatherAlertActivityTest extends AppSession {

    /** A city whose weather, as the server makes it now, has (or has no) alerts in force. */
    private static CityData.City cityWithAlerts(boolean alerts) {
        // Scans the leaf cities in order and returns the first whose current alert list is
        // non-empty when alerts is true, or empty when it is false. The result depends on the
        // clock, so the chosen city can differ between runs.
        for (CityData.City c : CityData.get().leaves()) {
            if (WeatherMaker.alertsAt(c, CityData.get(), System.currentTimeMillis(), "CN").isEmpty() != alerts) {
                return c;
            }
        }
        // Fails the test, rather than returning null, when no leaf city matches at this moment.
        throw new AssertionError("no such city today");
    }

    private static WeatherAlertActivity open(CityData.City city) {
        AppSupport.addCity(city.internalId, city.nameCn);
        AppSupport.refresh(0);
        return AppSupport.open(WeatherAlertActivity.class,
                new Intent(AppSupport.app(), WeatherAlertActivity.class));
    }

    @Test
    public void listsTheCitysAlertsAndSharesThem() throws Exception {
        CityData.City city = cityWithAlerts(true);
        // alertsAt is called a second time with a fresh timestamp; the checks rely on it giving
        // the same list as the call that chose the city.
        List<WeatherMaker.Alert> alerts = WeatherMaker.alertsAt(city, CityData.get(), System.currentTimeMillis(), "CN");
        WeatherAlertActivity activity = open(city);
        assertFalse(activity.isFinishing());

        ListView list = activity.findViewById(R.id.listView_daily_detail);
        assertEquals(alerts.size(), list.getAdapter().getCount());
        // Rows are matched by alert description rather than by position, so the adapter's order
        // need not follow alertsAt's. Two alerts with the same desc would share one map entry.
        Map<String, WeatherMaker.Alert> byName = new HashMap<String, WeatherMaker.Alert>();
        for (WeatherMaker.Alert a : alerts) {
            byName.put(a.desc, a);
        }
        for (int i = 0; i < alerts.size(); i++) {
            // Passing null as convertView asks the adapter for a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            WeatherMaker.Alert a = byName.get(((TextView) row.findViewById(R.id.tv_alert_name)).getText().toString());
            assertNotNull(a);
            assertEquals(a.info, ((TextView) row.findViewById(R.id.tv_alert_content)).getText().toString());
            // The publish-time text only has to begin with the publisher; whatever follows it is
            // not checked.
            assertTrue(((TextView) row.findViewById(R.id.tv_alert_publish_time)).getText().toString().startsWith(a.publisher));
            ImageView icon = row.findViewById(R.id.iv_alert_icon);
            // icon() yields a numeric string. The expected drawable id comes from AlertUtil's
            // mapping and is compared with the resource the shadow records the drawable was
            // created from.
            assertEquals(AlertUtil.getAlertIcon(Integer.parseInt(a.icon())), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Passes the app's click throttle so that the performClick below is not ignored.
        AppSupport.passClickGate();
        activity.findViewById(R.id.alert_tell_friends).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT. Its text must name the city and the
        // first alert's description, and the message shows the whole text on failure.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains(city.nameCn) && shared.contains(alerts.get(0).desc));
    }

    @Test
    public void closesForACityWithoutAlerts() {
        WeatherAlertActivity activity = open(cityWithAlerts(false));
        // With no alerts in force, the activity has already finished itself by the time open
        // returns.
        assertTrue(activity.isFinishing());
    }
}
