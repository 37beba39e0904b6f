/*
 * Immutable event carrying a position, a numeric city ID and a city name, all fixed once in the
 * constructor.
 */
package com.dradenix.tcl.data.event;

public class AddCityEvent {
    public final int position;
    public final int cityID;
    public final String cityName;

    public AddCityEvent(int position, int cityID, String cityName) {
        this.position = position;
        this.cityID = cityID;
        this.cityName = cityName;
    }
}
