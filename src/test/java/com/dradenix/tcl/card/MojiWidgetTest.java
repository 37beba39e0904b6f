/*
 * Places MojiWidget through WidgetHost, whose Manager shadow renders the widget's RemoteViews so
 * their views can be found and clicked. The first test follows a city without weather from the
 * failure frame through the update button to the shown weather and the tap that opens
 * MainActivity. The second test starts with no city and a set position, so the widget shows
 * loading while it locates. Progress is awaited through view visibility, with AppSupport.waitFor.
 */
package com.dradenix.tcl.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.R;
import com.dradenix.tcl.WidgetHost;
import com.dradenix.tcl.activity.main.MainActivity;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.service.WeatherUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The weather card widget: its states, its update button and its tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = WidgetHost.Manager.class)
public class MojiWidgetTest extends AppSession {
    @Test
    public void itsUpdateButtonFetchesTheWeatherItShowsAndItsTapOpensTheMainScreen() {
        AppSupport.addCity(340, "上海");
        int widget = WidgetHost.place(MojiWidget.class);
        // Idling runs the widget's first update after placement.
        shadowOf(Looper.getMainLooper()).idle();
        // The city has no weather yet, so the failure frame is shown.
        assertEquals(View.VISIBLE, WidgetHost.find(widget, R.id.fl_fail).getVisibility());

        // The update tap shows the updating state, a toast naming the city, and a start of
        // WeatherUpdateService, which AppSupport.runStartedServices runs.
        WidgetHost.find(widget, R.id.ll_update).performClick();
        AppSupport.waitFor("the updating state", () -> WidgetHost.find(widget, R.id.ll_updating).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("上海"));
        assertTrue(AppSupport.runStartedServices().contains(WeatherUpdateService.class.getName()));

        // Index 0 is the only city, the one added above.
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        AppSupport.waitFor("the weather on the card", () -> WidgetHost.find(widget, R.id.widgetLayout).getVisibility() == View.VISIBLE);
        assertEquals("上海", WidgetHost.text(widget, R.id.tv_city_name));
        // The temperature is formatted in the current unit, without the flag's extra form, then
        // followed by a degree sign.
        assertEquals(UNIT_TEMP.getValueStringByCurrentUnitTemp(city.mWeatherMainInfo.mCurrentTemperature, false) + "°",
                WidgetHost.text(widget, R.id.tv_temp));
        assertEquals(city.mWeatherMainInfo.mWeatherDescription, WidgetHost.text(widget, R.id.tv_discribe));
        // Once the weather shows, the update button is back and the updating state is gone.
        assertEquals(View.VISIBLE, WidgetHost.find(widget, R.id.ll_update).getVisibility());
        assertEquals(View.GONE, WidgetHost.find(widget, R.id.ll_updating).getVisibility());

        WidgetHost.find(widget, R.id.widgetLayout).performClick();
        Intent started = shadowOf(AppSupport.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The tap opens MainActivity with close_big_card set to true.
        assertTrue(started.getBooleanExtra("close_big_card", false));
    }

    @Test
    public void placedWithoutACityItShowsLoadingWhileItLocates() {
        // No city is added, so the widget must locate this position before it has weather to show.
        AppSupport.setPosition(31.23, 121.47);
        int widget = WidgetHost.place(MojiWidget.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, WidgetHost.find(widget, R.id.fl_info).getVisibility());
        assertEquals("正在加载…", WidgetHost.text(widget, R.id.tv_info));

        // Locating the position yields the city whose weather then fills the card.
        AppSupport.waitFor("the located city's weather", () -> WidgetHost.find(widget, R.id.widgetLayout).getVisibility() == View.VISIBLE);
        assertEquals("上海", WidgetHost.text(widget, R.id.tv_city_name));
    }
}
