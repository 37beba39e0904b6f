/*
 * Tests how cities are added: the first run's automatic locate with success, failure, timeout and
 * the back key, and the add-city screen's search, grids and refusals. Screens opens each activity
 * and remembers its controller, so tearDown can take every one down. tick waits while the server
 * and the app's threads answer. The test registers itself on the EventBus to record AddCityEvent
 * and WeatherUpdateEvent posts, which some tests count. AppSupport.setPosition decides where a
 * locate lands, and StandInServer.requests shows which calls reached the server.
 */
package com.dradenix.tcl.activity.main;

import static com.dradenix.tcl.activity.main.Screens.tick;
import static com.dradenix.tcl.activity.main.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.event.AddCityEvent;
import com.dradenix.tcl.data.event.WeatherUpdateEvent;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** Adding a city: the first run's auto-locate, and the add-city screen's search, grids and refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class AddCityTest extends AppSession {
    /**
     * Its opened list holds every controller the tests built, in opening order, for tearDown.
     */
    private final Screens screens = new Screens();
    /**
     * Filled on the main thread by the handlers below and read by the tests after a tick or idle.
     */
    private final List<AddCityEvent> addEvents = new ArrayList<AddCityEvent>();
    private final List<WeatherUpdateEvent> updates = new ArrayList<WeatherUpdateEvent>();

    @Before
    public void setUp() {
        // Registration comes before any screen opens, so events posted during a screen's setup are
        // recorded too.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : screens.opened) {
            c.pause();
            shadowOf(Looper.getMainLooper()).idle(); // the locating dialog's dismiss listener ends a locate still running
            // Every screen is stopped and destroyed, so none outlives the test.
            c.stop().destroy();
        }
    }

    /**
     * The EventBus finds this handler by its onEventMainThread name and calls it on the main
     * thread, so it runs only when the main looper does.
     */
    public void onEventMainThread(AddCityEvent event) {
        addEvents.add(event);
    }

    public void onEventMainThread(WeatherUpdateEvent event) {
        updates.add(event);
    }

    @Test
    public void firstRunLocatesTheCityAndOpensTheMainScreen() {
        // These coordinates are in central Shanghai, so the locate resolves to 上海.
        AppSupport.setPosition(31.23, 121.47);
        Activity firstRun = screens.open(screens.afterConsent());
        assertTrue(firstRun instanceof AddCityFirstRunActivity);
        TextView locating = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_cancle);
        assertNotNull("the locating dialog", locating);

        // Waits until the first-run screen starts its next activity.
        Intent main = waitForStart();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(firstRun.isFinishing());
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        assertEquals(1, WeatherData.getCityCount());
        // A located city keeps the id -99, and the saved citys preference holds that same -99.
        assertEquals(-99, city.m_cityID);
        assertEquals("上海", city.mCityName);
        assertEquals(CityWeatherInfo.ShowType.ST_OK, city.mShowType);
        // Exactly one location query reached the server; a retry or a second locate would make it
        // 2.
        assertEquals(1, StandInServer.requests().find(null, "/location/json/query").size());
        assertTrue(AppSupport.app().getSharedPreferences("mojiWeatherInfo", 0).getString("citys", "").contains("-99"));
    }

    @Test
    public void aFailedLocateLeavesThePickerWhoseCityOpensTheMainScreen() throws Exception {
        AppSupport.setPosition(10.0, -30.0); // the Atlantic: no city within the server's reach
        Activity firstRun = screens.open(screens.afterConsent());
        // The failure shows as a toast, and the wait ends as soon as any toast exists.
        tick("the locate to fail", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(AppSupport.app().getString(R.string.dialog_no_cityinfo), ShadowToast.getTextOfLatestToast());
        assertEquals(0, WeatherData.getCityCount());
        // The locating dialog must be gone, leaving the default-city grid usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        clickCell(firstRun, R.id.GridDefaultCity, "广州");
        Intent main = waitForStart();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Picking 广州 from the grid must store city id 126 as the first city.
        assertEquals(126, WeatherData.getCityInfo(0).m_cityID);
        assertTrue(firstRun.isFinishing());
    }

    @Test
    public void aLocateStillRunningAfter20SecondsTimesOut() {
        Intent intent = screens.afterConsent();
        // without the location permission no fix comes: the update waits a second for one before it asks the server
        shadowOf(AppSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Built directly rather than through screens.open, so the controller is added to opened by
        // hand for tearDown.
        ActivityController<AddCityFirstRunActivity> c = Robolectric.buildActivity(AddCityFirstRunActivity.class, intent).setup();
        screens.opened.add(c);
        // meanwhile 20 s pass on the main looper's clock
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        // Idling after the jump runs at once every message that fell due in those 20 s, the
        // timeout among them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppSupport.app().getString(R.string.dialog_locating_timeout), ShadowToast.getTextOfLatestToast());
        assertEquals(0, WeatherData.getCityCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the update's late failure changes nothing
        tick("the update's answer", () -> !updates.isEmpty());
        // Still one toast: the late update shows nothing of its own and adds no city.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, WeatherData.getCityCount());
        // After a timeout the screen stays open for a manual pick.
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void backTwiceLeavesTheFirstRunScreen() {
        // A position with no city nearby, as in the failed-locate test, so no city is added and
        // the screen stays up.
        AppSupport.setPosition(10.0, -30.0);
        Activity firstRun = screens.open(screens.afterConsent());
        // The first back only warns with a toast. A second back finishes the screen.
        firstRun.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(firstRun.isFinishing());
        assertEquals(AppSupport.app().getString(R.string.first_run_add_city_exit), ShadowToast.getTextOfLatestToast());
        firstRun.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(firstRun.isFinishing());
    }

    @Test
    public void searchListsTheDatabaseAndServerMatchesAndAResultIsAdded() throws Exception {
        AppSupport.addCity(340, "上海");
        Activity manager = screens.open(new Intent(AppSupport.app(), CityManageActivity.class));
        AppSupport.passClickGate(); // the app's click gate (Util.canClick), which the add-city screen's entry into search mode passes
        manager.findViewById(R.id.iv_add).performClick();
        // The add-city screen is the activity the manager's add button started. Opening its intent
        // through Screens makes tearDown close it.
        Activity add = screens.open(shadowOf(AppSupport.app()).getNextStartedActivity());
        // The fragment is read directly so its search results can be counted before they are
        // drawn.
        AddCityFragment fragment = (AddCityFragment) add.getFragmentManager().findFragmentByTag("add_city_fragment");

        // the header shows the caption of the server's picture of the day, and its title (the photographer's nick)
        TextView caption = (TextView) add.findViewById(R.id.tv_city_search_pic_content);
        tick("the search header", () -> caption.getVisibility() == View.VISIBLE);
        assertNotNull(StandInServer.requests().last("ugc.weatherapp2.example", "/sns/json/weather/city/get_background"));
        assertTrue(caption.getText().length() > 0);
        // The caption shown must equal the one Gl stored from the server's answer.
        assertEquals(Gl.getCitySearchHeaderContent(), caption.getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_city_search_pic_title).getVisibility());
        assertFalse(Gl.getCitySearchHeaderName().isEmpty());

        // dragging the hot cities up folds the header and brings the result list
        dragUp(add.findViewById(R.id.lv_add_city_list), 400);
        assertEquals(View.VISIBLE, add.findViewById(R.id.lv_add_city_list_result).getVisibility());
        EditText edit = (EditText) add.findViewById(R.id.EditText01);
        TextView prompt = (TextView) add.findViewById(R.id.tv_search_start);
        // "xyz" matches nothing, so once the server has answered, the prompt must show the
        // no-result text.
        edit.setText("xyz");
        tick("the server's answer", () -> StandInServer.requests().last(null, "/sns/json/weather/city/search") != null);
        assertEquals(AppSupport.app().getString(R.string.city_search_no_result_text), prompt.getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_search_start_bg).getVisibility());
        edit.setText("hai");
        // the bundled database knows 海口 and (through 海南's pinyin) 三亚; the server's wider search adds 北海...
        assertEquals(2, fragment.mSearchResults.size());
        // Server matches are added to the local ones later, so the list grows past 2.
        tick("the server's results", () -> fragment.mSearchResults.size() > 2);
        List<String> names = resultNames(add);
        assertEquals("海口, 海南, 中国", names.get(0));
        assertEquals("三亚, 海南, 中国", names.get(1));
        assertTrue(names.toString(), names.contains("北海, 广西, 中国"));
        // After local and server results are merged, exactly one 海口 row is left.
        assertEquals(names.toString(), 1, countStartingWith(names, "海口"));
        // The server was asked with the exact word typed.
        assertEquals("hai", StandInServer.requests().last(null, "/sns/json/weather/city/search").params()
                .get("search_word").getAsString());

        ListView results = (ListView) add.findViewById(R.id.lv_add_city_list_result);
        View beihai = rowWithText(results, "北海, 广西, 中国");
        AppSupport.passClickGate(); // the app's click gate, which the screen's own entry into search mode passed
        beihai.performClick();
        // The click does not add the city at once, so the test waits for the second city to
        // appear.
        tick("the city added", () -> WeatherData.getCityCount() == 2);
        assertEquals(32, WeatherData.getCityInfo(1).m_cityID);
        assertEquals("北海", WeatherData.getCityInfo(1).mCityName);
        // The saved citys preference is a JSON array in city order, so index 1 is the new city,
        // with city_code 32.
        JSONArray saved = new JSONArray(AppSupport.app().getSharedPreferences("mojiWeatherInfo", 0).getString("citys", ""));
        assertEquals(32, saved.getJSONObject(1).getInt("city_code"));
        assertEquals(1, addEvents.size());
        assertEquals(32, addEvents.get(0).cityID);
        // The last broadcast must announce the change of the city list.
        assertEquals("com.tcl.weather.CITY_LIST_CHANGR_BROADCAST", lastBroadcast().getAction());
        assertTrue(add.isFinishing());
        assertTrue("the city manager selects the new city and closes", manager.isFinishing());
    }

    @Test
    public void aCityAlreadyAddedOrATenthCityIsRefused() throws Exception {
        AppSupport.addCity(340, "上海");
        Activity add = screens.open(addCityIntent());
        // 上海 is already city 0, so tapping its cell must give the same-city toast and add nothing.
        clickCell(add, R.id.GridDefaultCity, "上海");
        tick("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(AppSupport.app().getString(R.string.msg_city_same_city), ShadowToast.getTextOfLatestToast());
        assertEquals(1, WeatherData.getCityCount());
        assertFalse(add.isFinishing());

        // Eight more cities bring the count to 1 + 8 = 9, so the next city, 西湖, would be the tenth
        // and is refused as beyond the maximum.
        for (int id = 1; id <= 8; id++) {
            AppSupport.addCity(id, "城市" + id);
        }
        clickCell(add, R.id.GridDefaultScenic, "西湖");
        assertEquals(AppSupport.app().getString(R.string.beyond_max_city_size), ShadowToast.getTextOfLatestToast());
        assertEquals(9, WeatherData.getCityCount());
        // Neither refusal posted an AddCityEvent.
        assertTrue(addEvents.isEmpty());
    }

    @Test
    public void theLocationCellAddsTheLocatedCity() throws Exception {
        AppSupport.addCity(340, "上海");
        Activity add = screens.open(addCityIntent());
        // The 定位 cell must add the located city (id -99) right away as city 1, and the event's
        // position must say so.
        clickCell(add, R.id.GridDefaultCity, "定位");
        assertEquals(2, WeatherData.getCityCount());
        assertEquals(-99, WeatherData.getCityInfo(1).m_cityID);
        assertEquals(1, addEvents.size());
        assertEquals(1, addEvents.get(0).position);
        assertTrue(add.isFinishing());
    }

    // ------------------------------------------------------------------

    /** The add-city screen as the main screen opens it when there is room for a city. */
    private Intent addCityIntent() {
        // cityindex is the current count, so the new city goes at the end: with one city saved it
        // is 1.
        return new Intent(AppSupport.app(), AddCityFragmentActivity.class).putExtra("cityindex", WeatherData.getCityCount())
                .putExtra("isNoDisplayLocation", true);
    }

    private static void dragUp(View view, int distance) {
        long down = SystemClock.uptimeMillis();
        // The finger starts three quarters down the view and moves up in ten steps of a tenth of
        // the distance each. For example, with 400 the y value drops by 40 per step.
        int x = view.getWidth() / 2, y = view.getHeight() * 3 / 4;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Advancing the looper clock 16 ms between moves gives the touch events rising times,
            // so the list sees a moving drag rather than one jump.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                    y - distance * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - distance, 0));
        // A condition that is already true still gives the list a tick in which to settle its
        // scroll.
        tick("the list to settle", () -> true);
    }

    /** Taps a cell of a grid, a second after any earlier tap as the app's click gate (Util.canClick) wants. */
    private static void clickCell(Activity activity, int gridId, String name) throws InterruptedException {
        AppSupport.passClickGate();
        GridView grid = (GridView) activity.findViewById(gridId);
        // The click goes to the cell's name view, not to the row itself.
        rowWithText(grid, name).findViewById(R.id.griditem_city_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Grid cells and search-result rows use different name views, so both ids are tried on
            // every row.
            for (int id : new int[]{R.id.griditem_city_name, R.id.tv_search_result_name}) {
                TextView t = (TextView) row.findViewById(id);
                // contentEquals compares the shown CharSequence character by character without
                // converting it to a String.
                if (t != null && text.contentEquals(t.getText())) {
                    return row;
                }
            }
        }
        // Only rows the list has laid out are searched, so a row scrolled out of view is reported
        // as missing.
        throw new AssertionError("no row " + text + " in " + list.getChildCount() + " rows");
    }

    private static List<String> resultNames(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_add_city_list_result);
        List<String> names = new ArrayList<String>();
        // Only rows the list has laid out are read, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_search_result_name);
            if (t != null) {
                names.add(t.getText().toString());
            }
        }
        return names;
    }

    private static int countStartingWith(List<String> names, String prefix) {
        int n = 0;
        for (String s : names) {
            if (s.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(AppSupport.app()).getBroadcastIntents();
        // There must be at least one broadcast; with none, get(-1) throws.
        return sent.get(sent.size() - 1);
    }
}
