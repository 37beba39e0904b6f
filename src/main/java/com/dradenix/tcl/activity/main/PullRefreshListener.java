/*
 * Runs the weather list's pull-to-refresh. When a pull starts, it marks the fragment as refreshing
 * and either starts an update for the shown city or, with no network, posts an error runnable to
 * the UI thread. When the refresh completes, it clears the flag, passes on the last result if the
 * refresh succeeded and plays any voice broadcast that is waiting.
 */
package com.dradenix.tcl.activity.main;

import android.os.Message;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.weather.WeatherUpdater;
import com.dradenix.tcl.view.PullToRefreshListView;

class PullRefreshListener implements PullToRefreshListView.OnRefreshListener {
    final WeatherFragment fragment;
    PullRefreshListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onRefreshStarted() {
        // Set before the network check, so it stays true until onRefreshComplete runs.
        fragment.isRefreshing = true;
        MojiLog.debug(WeatherFragment.logTag, "onRefreshStarted");
        if (Util.isNetworkAvailable(Gl.getAppContext())) {
            fragment.showAdsIfAllowed();
            CityWeatherInfo info = fragment.cityInfo;
            if (info != null) {
                // City ID 0 with the feature on updates by city name; otherwise the last forced
                // city index is refreshed without using the cache.
                if (Gl.isFeatureEnabledStub()
                        && info.m_cityID == 0) {
                    WeatherUpdater.newInstance().updateByCityName(
                            info.m_cityID, info.mCityName);
                } else {
                    WeatherUpdater.newInstance().updateCityIgnoringCache(
                            Gl.getLastForceCityIndex(), false,
                            fragment.needsRefresh);
                }
            }
        } else {
            // With no activity attached, the error is not shown.
            if(fragment.getActivity()!=null) {
                fragment.getActivity().runOnUiThread(new RefreshErrorRunnable(this));
            }
        }

    }

    @Override
    public void onRefreshComplete(boolean isSucess) {
        fragment.isRefreshing = false;
        if (isSucess) {
            // Message code 0 carries the result; a success with no stored result sends nothing.
            if (fragment.lastUpdateResult != null) {
                Message msg = fragment.messageHandler
                        .obtainMessage(0, fragment.lastUpdateResult);
                fragment.messageHandler.sendMessage(msg);
            }
        }
        // Pending voice plays whether the refresh succeeded or failed, after any showing voice
        // dialog is closed.
        if (fragment.isVoicePending) {
            if (fragment.voiceDialog != null && fragment.voiceDialog.isShowing()) {
                fragment.voiceDialog.dismiss();
            }
            fragment.isVoicePending = false;
            fragment.playVoiceBroadcast();
        }
    }

}
