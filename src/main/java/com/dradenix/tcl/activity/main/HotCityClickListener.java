/*
 * Handles a tap on a hot city cell in the add-city grid. The tap is refused once nine cities are
 * saved. A city already added, by location name or by id, posts message 112 to the fragment's
 * handler instead of being added. Otherwise the city is added at mCityIndex and the screen closed,
 * but only while mPendingUpdate is set. That flag is cleared afterwards, so a second tap adds
 * nothing.
 */
package com.dradenix.tcl.activity.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

import java.util.Map;

class HotCityClickListener implements View.OnClickListener {
    final AddCityFragment.CityGridAdapter hotCityAdapter;
    final int position;

    HotCityClickListener(AddCityFragment.CityGridAdapter st, int pos) {
        hotCityAdapter = st;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        if (Util.canClick(1000)) {
            // With nine or more cities saved, a toast is shown and nothing is added.
            if (WeatherData.getCityCount() >= 9) {
                Toast.makeText(Gl.getAppContext(),
                        hotCityAdapter.fragment.getString(R.string.beyond_max_city_size), Toast.LENGTH_LONG).show();
            } else {
                // When the first item's cityid is -99 the hot scenic spot event is not sent;
                // otherwise it reports the one-based position.
                Integer curType = (Integer) hotCityAdapter.items.get(0).get("cityid");
                if (curType != -99) {
                    EventManager.getInstance().send(EVENT_TAG.HOT_SCENIC_SPOT_CLICK, (position + 1) + "");
                }
                Map<String, Object> map = hotCityAdapter.items.get(position);
                String name = (String) map.get("cityName");
                int cityid = (Integer) map.get("cityid");
                MojiLog.debug("AddCityFragment", "cityName = " + name + ",cityId=" + cityid);

                if (hotCityAdapter.fragment.isLocationCityAdded(name) || hotCityAdapter.fragment.isCityAdded(cityid)) {
                    // Removing queued 112 messages before sending keeps at most one pending,
                    // however fast the taps come.
                    hotCityAdapter.fragment.mMainHandler.removeMessages(112);
                    hotCityAdapter.fragment.mMainHandler.sendMessage(
                            hotCityAdapter.fragment.mMainHandler.obtainMessage(112));
                    return;
                } else {
                    // With an empty search box the city is added from the grid; every arm of the
                    // nested checks makes the same addCity call.
                    if (TextUtils.isEmpty(hotCityAdapter.fragment.mSearchEdit.getText())) {
                        if (hotCityAdapter.fragment.mPendingUpdate) {
                            if (hotCityAdapter.fragment.mNoDisplayLocation) {
                                if (position == 0) {
                                    hotCityAdapter.fragment.addCity(hotCityAdapter.fragment.mCityIndex, cityid, name);
                                } else {
                                    hotCityAdapter.fragment.addCity(hotCityAdapter.fragment.mCityIndex, cityid, name);
                                }

                            } else {
                                hotCityAdapter.fragment.addCity(hotCityAdapter.fragment.mCityIndex, cityid, name);
                            }
                            hotCityAdapter.fragment.mPendingUpdate = false;
                            hotCityAdapter.fragment.closeActivity();
                        }
                    } else {
                        // With search text present, the tap is ignored when mFromOwner and
                        // mLocatedOk are both set.
                        if (hotCityAdapter.fragment.mFromOwner && hotCityAdapter.fragment.mLocatedOk) {
                            return;
                        }
                        // Only this path catches and logs an exception from addCity or
                        // closeActivity; the empty-box path lets it propagate.
                        try {
                            if (hotCityAdapter.fragment.mPendingUpdate) {
                                hotCityAdapter.fragment.addCity(hotCityAdapter.fragment.mCityIndex, cityid, name);
                                hotCityAdapter.fragment.mPendingUpdate = false;
                                hotCityAdapter.fragment.closeActivity();
                            }
                        } catch (Exception e) {
                            MojiLog.error("AddCityFragment", "", e);
                        }
                    }
                }
            }
        }
    }

}
