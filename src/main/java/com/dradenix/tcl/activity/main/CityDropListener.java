/*
 * Applies a drag-and-drop reorder in the city list. It moves the city within the activity's list,
 * keeps the saved current city index on the same city, and saves the order. If the main screen
 * exists, it then refreshes that screen 100 ms later on the main thread.
 */
package com.dradenix.tcl.activity.main;

import android.os.Handler;
import android.os.Looper;

import com.mobeta.android.dslv.DragSortListView;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;

class CityDropListener implements DragSortListView.DropListener {
    final CityManageActivity activity;

    CityDropListener(CityManageActivity st) {
        activity = st;
    }

    @Override
    public void drop(int from, int to) {

        // Out-of-range drops and drops onto the same slot return before anything changes.
        if (from >= activity.cityWeathers.size() || to >= activity.cityWeathers.size() || from == to) {
            return;
        }

        // Captured before the move so its new index can be looked up afterwards: if view and data
        // positions match, moving 0 to 2 turns [A,B,C] into [B,C,A], and a current city B moves
        // from index 1 to 0.
        CityWeatherInfo current = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        CityWeatherInfo item = activity.cityWeathers.remove(activity.adapter.toDataPosition(from));
        activity.cityWeathers.add(activity.adapter.toDataPosition(to), item);
        activity.adapter.notifyDataSetChanged();
        // 保存新的顺序，当前城市随之移动，主界面按新顺序刷新（同 finishEditMode 删除城市之后）
        Gl.setLastForceCityIndex(activity.cityWeathers.indexOf(current));
        Gl.saveCityWeathers();
        if (MainFragment.instance != null && MainFragment.instance.pagerAdapter != null)
            new Handler(Looper.getMainLooper()).postDelayed(new RefreshMainTask(activity), 100);
    }
}
