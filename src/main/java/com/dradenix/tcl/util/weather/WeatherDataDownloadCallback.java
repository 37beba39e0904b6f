/*
 * On unzip success it records a newer ad weather-background timestamp and stores the given string
 * as the ad background md5. Both download callbacks are empty.
 */
package com.dradenix.tcl.util.weather;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.DownloadSucessInterface;

class WeatherDataDownloadCallback implements DownloadSucessInterface {

    final WeatherUpdater updater;
    final String timestamp;

    WeatherDataDownloadCallback(WeatherUpdater updater, String timestamp) {
        this.updater = updater;
        this.timestamp = timestamp;
    }

    @Override
    public void onDownloadSuccess() {
    }

    @Override
    public void onDownloadFailed() {
    }

    @Override
    public void onUnzipSuccess(String fileSize) {
        // Long.parseLong throws NumberFormatException for a non-numeric timestamp. For example,
        // "200" against a stored 100 updates the value and turns the switch off, while an equal
        // timestamp changes nothing.
        if (Long.parseLong(timestamp) > Gl.getAdWeatherBgTimestamp()) {
            Gl.setAdWeatherBgTimestamp(Long.parseLong(timestamp));
            Gl.setAdWeatherBgSwitch(false);
        }
        // Runs whether or not the timestamp was newer.
        Gl.setWeatherBgAdMd5(fileSize);
    }
}
