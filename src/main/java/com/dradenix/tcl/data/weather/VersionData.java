package com.dradenix.tcl.data.weather;

import java.io.Serializable;

/**
 * Version data for the client to download
 */
public class VersionData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fields start at 0 or null until assigned.
     */
    public long code;

    public String description;

    public String url;

    public int forceUpdate;

    public String title;
}
