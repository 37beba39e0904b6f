package com.dradenix.tcl.data.weather;

import com.dradenix.tcl.util.Util;

import java.io.Serializable;

public class Voice implements Serializable {

    private static final long serialVersionUID = 1L;

    public String domain;
    public String background;
    public String sequence;

    @Override
    public String toString() {
        return "domain = " + domain + ", " + "background = " + background + ", sequence = " + sequence;
    }

    /**
     * True only when Util.isEmpty holds for all three fields; one failing field makes it false.
     */
    public boolean isNull() {
        return Util.isEmpty(domain) && Util.isEmpty(background) && Util.isEmpty(sequence);
    }
}
