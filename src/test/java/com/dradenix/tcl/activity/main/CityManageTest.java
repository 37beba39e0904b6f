/*
 * Drives the city manager with three cities, 340, 64 and 318, whose weather is fetched through
 * WeatherUpdater before the main screen opens. The manager is reached by tapping the main screen's
 * title. The tests check the list rows, selecting a row to move the main pager, deleting in edit
 * mode, dragging to reorder, and the settings and add buttons. DragSortListViewHelper turns taps,
 * long presses and drags into MotionEvents sent through the window root, advancing the main looper
 * between them. savedCities reads the persisted order from shared preferences, so it can be
 * compared with WeatherData's in-memory list.
 */
package com.dradenix.tcl.activity.main;

import static com.dradenix.tcl.activity.main.Screens.tick;
import static com.dradenix.tcl.activity.main.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.weather.WeatherUpdater;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The city manager, opened from the main screen's title: select, delete, reorder, add. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class CityManageTest extends AppSession {
    /**
     * Screens records every activity it opens in opened, which tearDown walks backwards.
     */
    private final Screens screens = new Screens();
    private Activity main;
    private Activity manager;

    @Before
    public void setUp() throws Exception {
        AppSupport.addCity(340, "上海");
        AppSupport.addCity(64, "大连");
        AppSupport.addCity(318, "青岛");
        // an earlier session's weather, as the app's updater fetched it
        for (int i = 0; i < 3; i++) {
            // The indexes 0 to 2 follow the order of the addCity calls above, so each city gets
            // its own refresh.
            WeatherUpdater.newInstance().refreshCity(i);
        }
        // All three cities must reach ST_OK before the main screen opens, so every row has
        // temperatures and an icon to show.
        tick("the cities' weather", () -> WeatherData.getCityInfo(0).mShowType == CityWeatherInfo.ShowType.ST_OK
                && WeatherData.getCityInfo(1).mShowType == CityWeatherInfo.ShowType.ST_OK
                && WeatherData.getCityInfo(2).mShowType == CityWeatherInfo.ShowType.ST_OK);
        // The main screen is opened from the intent afterConsent gives; the manager is opened from
        // whatever intent the title tap starts.
        main = screens.open(screens.afterConsent());
        AppSupport.passClickGate(); // the app's click gate (Util.canClick)
        main.findViewById(R.id.tv_layout_click).performClick();
        manager = screens.open(waitForStart());
    }

    @After
    public void tearDown() {
        // Goes newest first so the manager is torn down before the main screen under it; idling
        // after pause runs work posted during pause before stop and destroy.
        for (int i = screens.opened.size() - 1; i >= 0; i--) {
            screens.opened.get(i).pause();
            shadowOf(Looper.getMainLooper()).idle();
            screens.opened.get(i).stop().destroy();
        }
    }

    @Test
    public void listsTheCitiesAndASelectedOneShowsOnTheMainPager() {
        ListView list = (ListView) manager.findViewById(android.R.id.list);
        assertEquals("上海", rowText(list, 0, R.id.item_city_name));
        // The range must look like "3/12°" or "-5/2°": two integers that may be negative, a slash,
        // then a degree sign.
        assertTrue(rowText(list, 0, R.id.item_temp_range).matches("-?\\d+/-?\\d+°"));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.item_weather_icon_in)).getDrawable());
        assertEquals("青岛", rowText(list, 2, R.id.item_city_name));
        // Position 2 and id 2 select 青岛; the manager is expected to finish and the main pager to
        // land on index 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        tick("the main screen", () -> manager.isFinishing());
        assertEquals(2, Gl.getLastForceCityIndex());
        assertEquals(2, MainFragment.instance.pager.getCurrentItem());
        assertEquals("青岛", MainFragment.instance.titleName.getText().toString());
    }

    @Test
    public void aCityDeletedInEditModeLeavesTheListAndTheMainScreen() throws Exception {
        DragSortListViewHelper list = new DragSortListViewHelper((ListView) manager.findViewById(android.R.id.list));
        // A long press on a row enters edit mode, which the test detects by the row's handle
        // becoming visible.
        list.longPress(list.row(1));
        tick("edit mode", () -> list.row(1).findViewById(R.id.item_city_name_handle).getVisibility() == View.VISIBLE);
        AppSupport.passClickGate(); // the app's click gate
        // In edit mode a tap on a row's handle reveals that row's delete button.
        list.row(1).findViewById(R.id.item_city_name_handle).performClick();
        tick("the delete button", () -> list.row(1).findViewById(R.id.item_delete_button).getVisibility() == View.VISIBLE);
        // The delete button is pressed with a real touch sequence through the window, not
        // performClick.
        list.tap(list.row(1).findViewById(R.id.item_delete_button));
        // The count is still 3 because the deletion is applied only when iv_edit ends edit mode.
        assertEquals(3, WeatherData.getCityCount()); // deleted when the edit ends
        manager.findViewById(R.id.iv_edit).performClick();

        assertEquals(AppSupport.app().getString(R.string.now_deleting_city), ShadowToast.getTextOfLatestToast());
        // Removing 大连 at index 1 moves 青岛 up to index 1, and the saved ids become [340, 318].
        assertEquals(2, WeatherData.getCityCount());
        assertEquals("青岛", WeatherData.getCityInfo(1).mCityName);
        // The saved list is written after the in-memory one, so the test waits until 64 is gone
        // before comparing.
        tick("the saved list", () -> !savedCities().contains("64"));
        assertEquals("[340, 318]", savedCities());
        assertEquals("青岛", list.text(1, R.id.item_city_name));
        assertEquals(View.GONE, list.row(1).findViewById(R.id.item_city_name_handle).getVisibility());
        // The main pager's adapter updates after the manager, so the test waits for it to report 2
        // pages.
        tick("the main screen's pages", () -> MainFragment.instance.pagerAdapter.getCount() == 2);
        assertTrue(broadcasts().contains("com.tcl.weather.CITY_LIST_CHANGR_BROADCAST"));

        // the last city can't go
        manager.findViewById(R.id.iv_edit).performClick();
        tick("edit mode", () -> list.row(0).findViewById(R.id.item_city_name_handle).getVisibility() == View.VISIBLE);
        AppSupport.passClickGate();
        list.row(0).findViewById(R.id.item_city_name_handle).performClick();
        tick("the delete button", () -> list.row(0).findViewById(R.id.item_delete_button).getVisibility() == View.VISIBLE);
        list.tap(list.row(0).findViewById(R.id.item_delete_button));
        AppSupport.passClickGate();
        // With row 0 already marked, marking row 1 as well would leave no city, so this tap shows
        // keep_one_city_at_least and row 1's delete button stays hidden.
        list.row(1).findViewById(R.id.item_city_name_handle).performClick();
        assertEquals(AppSupport.app().getString(R.string.keep_one_city_at_least), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.row(1).findViewById(R.id.item_delete_button).getVisibility());
    }

    @Test
    public void aRowDraggedInEditModeReordersTheCitiesForTheMainScreen() throws Exception {
        DragSortListViewHelper list = new DragSortListViewHelper((ListView) manager.findViewById(android.R.id.list));
        assertEquals("上海", MainFragment.instance.titleName.getText().toString());
        manager.findViewById(R.id.iv_edit).performClick();
        tick("edit mode", () -> list.row(0).findViewById(R.id.item_city_name_handle).getVisibility() == View.VISIBLE);
        // Drags row 0 by its text_layout over row 2, which moves 上海 from first place to last.
        list.drag(list.row(0).findViewById(R.id.text_layout), list.row(2));
        // Unlike a deletion, a reorder is applied and saved at once, while edit mode is still on.
        assertEquals("[大连, 青岛, 上海]", names());
        assertEquals("上海", list.text(2, R.id.item_city_name));
        assertEquals("[64, 318, 340]", savedCities());

        // Ends edit mode, then goes back to the main screen.
        manager.findViewById(R.id.iv_edit).performClick();
        manager.onBackPressed();
        tick("the main screen", () -> manager.isFinishing());
        // 上海 stays the city shown, now the third page
        assertEquals(2, Gl.getLastForceCityIndex());
        // The pager moves after the manager finishes, so the test waits for page 2.
        tick("the main screen's pages", () -> MainFragment.instance.pager.getCurrentItem() == 2);
        assertEquals("上海", MainFragment.instance.titleName.getText().toString());
    }

    @Test
    public void theSettingsButtonOpensSettingsAndATenthCityIsRefused() {
        manager.findViewById(R.id.setting_img).performClick();
        // The settings intent is read from the application's shadow, not the activity's.
        Intent settings = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(WeatherSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.hasExtra("feedBackNum"));

        // Six more cities make nine. The add tap then refuses a tenth with add_city_over_9 and
        // starts no activity.
        for (int id = 1; id <= 6; id++) {
            AppSupport.addCity(id, "城市" + id);
        }
        // what the main screen started before (the pushed splash, once the weather's splash image is in) is not this tap's
        shadowOf(AppSupport.app()).clearNextStartedActivities();
        manager.findViewById(R.id.iv_add).performClick();
        assertEquals(AppSupport.app().getString(R.string.add_city_over_9), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppSupport.app()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------

    /** Touches on the drag-sort list as a finger gives them, through the window (the library reads the raw positions). */
    private static final class DragSortListViewHelper {
        final ListView list;

        DragSortListViewHelper(ListView list) {
            this.list = list;
        }

        /**
         * Turns an adapter position into a child index; rows that are off screen have no child,
         * and the lookup returns null for them.
         */
        View row(int position) {
            return list.getChildAt(position - list.getFirstVisiblePosition());
        }

        String text(int position, int id) {
            return rowText(list, position, id);
        }

        private void touch(long down, int action, int x, int y) {
            // Events go through the root view so they carry window coordinates. Every event of one
            // gesture shares the down time, while its event time is the current uptime.
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        }

        /** Taps the middle of a view. */
        void tap(View view) {
            // A 50 ms hold is released well before any long press can fire.
            press(view, 50);
        }

        void longPress(View view) {
            // Holds for the tap timeout plus the long-press timeout plus a 200 ms margin, so the
            // long press fires while the finger is still down.
            press(view, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 200);
        }

        /** Holds the middle of a view down for the given time, then lets go. */
        private void press(View view, long holdMillis) {
            int[] at = new int[2];
            // The on-screen location plus half the size gives the centre; a 40×20 view at (100,
            // 300) is touched at (120, 310).
            view.getLocationOnScreen(at);
            at[0] += view.getWidth() / 2;
            at[1] += view.getHeight() / 2;
            long down = SystemClock.uptimeMillis();
            touch(down, MotionEvent.ACTION_DOWN, at[0], at[1]);
            // Idling the looper while the finger is down lets timed callbacks such as the long
            // press run. The 500 ms after the lift lets click handling and animations finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
            touch(down, MotionEvent.ACTION_UP, at[0], at[1]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        /** Presses near the left end of a row's handle, moves it down over another row's lower half, and lets go. */
        void drag(View handle, View over) {
            int[] from = new int[2], to = new int[2];
            handle.getLocationOnScreen(from);
            from[0] += 16;
            from[1] += handle.getHeight() / 2;
            over.getLocationOnScreen(to);
            // The target point is three quarters of the way down the row; a row at y 200 that is
            // 80 tall gives y 260.
            to[1] += over.getHeight() * 3 / 4;
            long down = SystemClock.uptimeMillis();
            touch(down, MotionEvent.ACTION_DOWN, from[0], from[1]);
            // Makes 20 moves 16 ms apart, each step/20 of the way down with integer division; from
            // y 100 to y 260, step 10 is at y 180.
            for (int step = 1; step <= 20; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                touch(down, MotionEvent.ACTION_MOVE, from[0], from[1] + (to[1] - from[1]) * step / 20);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The lift keeps the starting x, so the drag is purely vertical.
            touch(down, MotionEvent.ACTION_UP, from[0], to[1]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * Lists WeatherData's city names in index order as List.toString gives them, for example "[大连,
     * 青岛, 上海]".
     */
    private static String names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < WeatherData.getCityCount(); i++) {
            names.add(WeatherData.getCityInfo(i).mCityName);
        }
        return names.toString();
    }

    /** The ids of the saved city list, in order. */
    private static String savedCities() {
        try {
            // Reads the citys JSON array and collects each entry's city_code; a missing key gives
            // "[]", and any JSON error becomes an AssertionError that fails the test.
            JSONArray saved = new JSONArray(AppSupport.app().getSharedPreferences("mojiWeatherInfo", 0).getString("citys", "[]"));
            List<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < saved.length(); i++) {
                ids.add(saved.getJSONObject(i).getInt("city_code"));
            }
            return ids.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lists the action of every broadcast the app sent during the test, in the order they were
     * sent.
     */
    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(AppSupport.app()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        return actions;
    }

    private static String rowText(ListView list, int position, int id) {
        // Uses the same position-to-child mapping as row(), so only rows on screen can be read.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

}
