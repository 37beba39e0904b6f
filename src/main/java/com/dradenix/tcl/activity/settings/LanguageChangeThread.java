/*
 * Background thread run after a language change. It flags city info for update, refreshes every
 * saved city ignoring the cache, uploads the subscribe info and then sends SET_LANGUAGE_RESULT
 * with the chosen language. Any exception stops the remaining steps and is only logged.
 */
package com.dradenix.tcl.activity.settings;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.weather.WeatherUpdater;

class LanguageChangeThread extends Thread {
    final ChangeLanguageActivity activity;

    LanguageChangeThread(ChangeLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        try {
            WeatherData.needCityInfoUpdate();
            int cityCount = WeatherData.getCityCount();
            if (cityCount > 0) {
                for (int i = 0; i < cityCount; i++) {
                    WeatherUpdater.newInstance().updateCityIgnoringCache(i, false, true);
                }
            }
            Gl.uploadSubscribeInfo();
            EventManager.getInstance().send(EVENT_TAG.SET_LANGUAGE_RESULT, "" + activity.selectedLanguage);
        } catch (Exception e) {
            MojiLog.warn(ChangeLanguageActivity.TAG, e);
        }
    }
}
