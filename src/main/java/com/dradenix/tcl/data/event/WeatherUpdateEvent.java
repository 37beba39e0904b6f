/*
 * Immutable event wrapping one WeatherUpdater.Result, set in the constructor and exposed only
 * through getResult.
 */
package com.dradenix.tcl.data.event;

import com.dradenix.tcl.util.weather.WeatherUpdater;

public class WeatherUpdateEvent {
    private final WeatherUpdater.Result result;

    public WeatherUpdater.Result getResult() {
        return result;
    }

    public WeatherUpdateEvent(WeatherUpdater.Result result) {

        this.result = result;
    }
}
