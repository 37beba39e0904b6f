/*
 * Serializable holder for one festival entry: its name, its time in milliseconds, a URL and its
 * content, defaulting to empty strings and zero.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;

public class WeatherFestivalInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mFestivalName = "";
	public long mFestivalTimeMillies = 0L;
	public String mUrl = "";
	public String mContent = "";
}
