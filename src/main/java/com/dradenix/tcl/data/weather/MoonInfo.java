/*
 * Holds one day's moon data as a serializable bean: a phase number, plus moonrise and moonset
 * strings, each read and written through plain getters and setters.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;

/**
 * 月相信息
 */
public class MoonInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 月相 1..8，0 表示没有
    private int moonPhase;
    private String moonRise;
    private String moonSet;

    public int getMoonPhase() {
        return moonPhase;
    }

    public void setMoonPhase(int moonPhase) {
        this.moonPhase = moonPhase;
    }

    public String getMoonRise() {
        return moonRise;
    }

    public void setMoonRise(String moonRise) {
        this.moonRise = moonRise;
    }

    public String getMoonSet() {
        return moonSet;
    }

    public void setMoonSet(String moonSet) {
        this.moonSet = moonSet;
    }
}
