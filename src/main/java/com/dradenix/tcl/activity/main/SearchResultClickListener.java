/*
 * Handles a tap on one search result row, built with that row's city name, id and position. The
 * tap is refused with a toast once nine cities are saved. An already added city posts message 112
 * to the fragment's handler. Otherwise the city is added at mCityIndex and the activity closed
 * only while mPendingSearch is set, and that flag is then cleared.
 */
package com.dradenix.tcl.activity.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

class SearchResultClickListener implements View.OnClickListener {

    final AddCityFragment.SearchResultAdapter searchAdapter;
    final String cityName;
    final int cityId;
    final int position;

    SearchResultClickListener(AddCityFragment.SearchResultAdapter st, String name, int id, int pos) {
        searchAdapter = st;
        cityName = name;
        cityId = id;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        if (Util.canClick(1000)) {
            // With nine or more cities saved, a toast replaces the add.
            if (WeatherData.getCityCount() >= 9) {
                Toast.makeText(Gl.getAppContext(),
                        searchAdapter.fragment.getString(R.string.beyond_max_city_size), Toast.LENGTH_LONG).show();
            } else {
                if (searchAdapter.fragment.isLocationCityAdded(cityName) || searchAdapter.fragment.isCityAdded(cityId)) {
                    // Clearing queued 112 messages first keeps at most one pending.
                    searchAdapter.fragment.mMainHandler.removeMessages(112);
                    searchAdapter.fragment.mMainHandler.sendMessage(searchAdapter.fragment.mMainHandler
                            .obtainMessage(112));
                    return;
                } else {
                    // Empty search box: the city is added only while a search is pending, then the
                    // flag is cleared and the screen closed.
                    if (TextUtils.isEmpty(searchAdapter.fragment.mSearchEdit.getText())) {
                        if (searchAdapter.fragment.mPendingSearch) {
                            if (searchAdapter.fragment.mNoDisplayLocation) {
                                if (position == 0) {
                                    searchAdapter.fragment.addCity(searchAdapter.fragment.mCityIndex, cityId, cityName);
                                } else {
                                    searchAdapter.fragment.addCity(searchAdapter.fragment.mCityIndex, cityId, cityName);
                                }

                            } else {
                                searchAdapter.fragment.addCity(searchAdapter.fragment.mCityIndex, cityId, cityName);
                            }
                            searchAdapter.fragment.mPendingSearch = false;
                            searchAdapter.fragment.closeActivity();
                        }
                    } else {
                        // With search text present, the tap is ignored when mFromOwner and
                        // mLocatedOk are both set.
                        if (searchAdapter.fragment.mFromOwner && searchAdapter.fragment.mLocatedOk) {
                            return;
                        }
                        try {
                            if (searchAdapter.fragment.mPendingSearch) {
                                searchAdapter.fragment.addCity(searchAdapter.fragment.mCityIndex, cityId, cityName);
                                searchAdapter.fragment.mPendingSearch = false;
                                searchAdapter.fragment.closeActivity();
                            }
                        } catch (Exception e) {
                            // If addCity throws, the error is logged and mPendingSearch stays set,
                            // so the screen stays open and a later tap can retry.
                            MojiLog.error("AddCityFragment", "", e);
                        }
                    }
                }
            }
        }
	}
}
