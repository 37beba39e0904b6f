/*
 * Holds a brief tide summary: a baseline value, a list of tide ranges, and a count, all
 * serializable with the surrounding weather data.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class DailyTideBriefInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int baseline;

    public ArrayList<TideRangeData> tideRanges = new ArrayList<>();

    /**
     * Starts at 1, not 0, so an object whose count was never set reports 1.
     */
    private int counts = 1;

    public int getBaseline() {
        return baseline;
    }

    public void setBaseline(int baseline) {
        this.baseline = baseline;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
    
}
