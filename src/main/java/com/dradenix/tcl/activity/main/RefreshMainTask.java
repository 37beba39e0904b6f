/*
 * Rebuilds the main screen after the city list changes. It recreates the tabs, moves the pager to
 * the saved current city index, then clears the title if no city is left or refreshes the weather
 * otherwise. MainFragment.instance must be set, as CityDropListener checks before posting.
 */
package com.dradenix.tcl.activity.main;

import com.dradenix.tcl.Gl;

class RefreshMainTask implements Runnable {
    final CityManageActivity activity;

    RefreshMainTask(CityManageActivity st) {
        activity = st;
    }

    @Override
    public void run() {

        MainFragment.instance.recreateTabs();
        MainFragment.instance.pager.setCurrentItem(Gl.getLastForceCityIndex());
        if (activity.cityWeathers.size() == 0) {
            MainFragment.instance.titleName.setText("");
        } else {
            MainFragment.instance.refreshWeather();
        }
    }
}
