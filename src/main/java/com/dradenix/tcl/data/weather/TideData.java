/*
 * Holds tide information for one port: lists of 24-hour tide trends and tide ranges, plus a
 * baseline, port name and sea level reached through getters and setters.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class TideData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both lists are public and not final, so they can be replaced outright; portName and seaLevel
     * start null, while baseline starts at 0.
     */
    public ArrayList<TideTrend24Hour> tideTrends = new ArrayList<TideTrend24Hour>();
    public ArrayList<TideRangeData> tideRanges = new ArrayList<TideRangeData>();
    private int baseline;
    private String portName;
    private String seaLevel;

    public int getBaseline() {
        return baseline;
    }

    public void setBaseline(int baseline) {
        this.baseline = baseline;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getSeaLevel() {
        return seaLevel;
    }

    public void setSeaLevel(String seaLevel) {
        this.seaLevel = seaLevel;
    }
}
