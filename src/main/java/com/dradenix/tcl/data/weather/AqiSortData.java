/*
 * Holds one city's air-quality ranking entry: its identity, province, rank and AQI, plus a flag
 * for the current city.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;

/**
 * 空气质量排名
 */

public class AqiSortData implements Serializable {

    private static final long serialVersionUID = 1L;

    public int cityId;
    public String cityName;
    public String province; // 省份
    public int rank; // 排名
    public int aqi; // AQI
    public int isCurrentCity; // 是否当前城市
}
