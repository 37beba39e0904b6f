/*
 * Drives the title strip of the day-by-day forecast pager. On page selection it sends analytics
 * events and records the selected day. It highlights that day's title cell at 16dp in opaque white
 * and dims every other cell to 13dp half-transparent white. It resets the page to the top and
 * scrolls the strip by one-sixth of the screen width per page. It also attaches a
 * DailyScrollChangedListener to the strip and reloads tide data, and shows the ad when the pager
 * settles.
 */
package com.dradenix.tcl.activity.main;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.tcl.data.weather.WeatherDayDetailInfo;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.view.ObservableScrollView;

import org.json.JSONException;
import org.json.JSONObject;

class DailyPageChangeListener implements ViewPager.OnPageChangeListener {
    final DailyDetailActivity activity;

    DailyPageChangeListener(DailyDetailActivity st) {
        activity = st;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPageSelected(int arg0) {
        // This event carries the zero-based page index; the tide page event below sends it
        // one-based, together with the city id as JSON.
        EventManager.getInstance().send(EVENT_TAG.WEATHER_FORCAST_SHOW, arg0 + "");


        if (activity.isPort) {
            JSONObject object = new JSONObject();
            try {
                object.put("cityid", activity.scrollTarget + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventManager.getInstance().send(EVENT_TAG.WEATHER_TTIDE_DATEPAGE_SHOW, (arg0 + 1) + "", object);
        }

        activity.currentIndex = arg0;
        // Falls back to the first day when the page index is past the day list; with an empty
        // list, selectedDay keeps its old value.
        if (arg0 < activity.dayList.size()) {
            activity.selectedDay = (WeatherDayDetailInfo) activity.dayList.get(arg0);
        } else if (activity.dayList.size() > 0) {
            activity.selectedDay = (WeatherDayDetailInfo) activity.dayList.get(0);
        }
        RelativeLayout layout = (RelativeLayout) activity.titleLayout.getChildAt(arg0);
        TextView title = (TextView) layout.findViewWithTag("text");
        TextView data = (TextView) layout.findViewWithTag("data");
        TextView nday = (TextView) layout.findViewWithTag("nday");
        ImageView line = (ImageView) layout.findViewWithTag("line");
        // Once loaded is set, the selected cell is highlighted right away; before that, only page
        // 1 is highlighted here and other pages wait for DailyScrollChangedListener.
        if (activity.loaded) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.setTextColor(0xFFFFFFFF);
            data.setTextColor(0xFFFFFFFF);
            line.setVisibility(View.VISIBLE);
        }
        // Page 1 is always highlighted and sets loaded, so every later selection highlights
        // directly.
        if (arg0 == 1) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.setTextColor(0xFFFFFFFF);
            data.setTextColor(0xFFFFFFFF);
            line.setVisibility(View.VISIBLE);
            activity.loaded = true;
        }
        ObservableScrollView scrollView = activity.dayViews.get(arg0);
        if (scrollView != null) {
            // After scrolling to the top the scroll Y is under 30, so the nday label of the
            // selected page is shown.
            scrollView.scrollTo(0, 0);
            if (scrollView.getScrollY() < 30) {
                nday.setVisibility(View.VISIBLE);
            } else {
                nday.setVisibility(View.GONE);
            }
        }
        activity.currentNdayView = nday;
        // Walks the day-list indices, so the strip needs at least as many child cells as there are
        // days, or getChildAt returns null.
        for (int i = 0; i < activity.dayList.size(); i++) {
            RelativeLayout l = (RelativeLayout) activity.titleLayout.getChildAt(i);
            if (l != layout) {
                TextView t = (TextView) l.findViewWithTag("text");
                TextView d = (TextView) l.findViewWithTag("data");
                TextView n = (TextView) l.findViewWithTag("nday");
                ImageView imageView = (ImageView) l.findViewWithTag("line");
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                t.setTextColor(0x7fffffff);
                d.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                d.setTextColor(0x7fffffff);
                imageView.setVisibility(View.INVISIBLE);
                n.setVisibility(View.GONE);
            }
        }
        // Puts the selected cell one cell from the strip's left edge: on a 1080px-wide screen sw
        // is 180, so page 4 scrolls to (4 - 1) * 180 = 540.
        int sw = UiUtil.getScreenWidth() / 6;
        activity.titleScroll.smoothScrollTo((arg0 - 1) * sw, 0);
        // Keeps the target X so DailyScrollChangedListener can tell when the smooth scroll has
        // arrived.
        activity.selectedIndex = sw * (arg0 - 1);
        activity.shownIndex = arg0;
        activity.titleScroll.getViewTreeObserver().addOnScrollChangedListener(new DailyScrollChangedListener(
                DailyPageChangeListener.this));
        activity.loadTideData(false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // State 0 is SCROLL_STATE_IDLE, which is reached when a swipe has settled.
        if (arg0 == 0) {
            activity.showAd();
        }
    }
}
