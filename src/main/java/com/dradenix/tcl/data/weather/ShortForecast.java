/*
 * Declares two empty non-static inner classes; creating either needs a ShortForecast instance.
 */
package com.dradenix.tcl.data.weather;

public class ShortForecast {

    public class RadarData {

    }

    public class Percent {

    }
}
