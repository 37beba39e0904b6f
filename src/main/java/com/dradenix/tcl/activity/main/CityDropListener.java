package com.dradenix.tcl.activity.main;

import com.mobeta.android.dslv.DragSortListView;
import com.dradenix.tcl.data.weather.CityWeatherInfo;

class CityDropListener implements DragSortListView.DropListener {
    final CityManageActivity activity;

    CityDropListener(CityManageActivity st) {
        activity = st;
    }

    @Override
    public void drop(int from, int to) {

        // Positions at or past the list size, and drops onto the same place, are ignored.
        if (from >= activity.cityWeathers.size() || to >= activity.cityWeathers.size() || from == to) {
            return;
        }

        // Positions go through toDataPosition; the item is removed first, so the insert index
        // refers to the shortened list.
        CityWeatherInfo item = activity.cityWeathers.remove(activity.adapter.toDataPosition(from));
        activity.cityWeathers.add(activity.adapter.toDataPosition(to), item);
        activity.adapter.notifyDataSetChanged();
    }
}
