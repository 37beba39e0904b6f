/*
 * Carries a list row's item type, city id and city name and is set as the row view's tag; two tags
 * match when their ids and names are equal, and two null names also match.
 */
package com.dradenix.tcl.activity.main;

import com.dradenix.tcl.data.enumdata.ITEM_TYPE;

/**
 * 绑定到列表项的数据
 * 
 */
public class ListviewItemTag {

    private final long cityId;

    private final String cityName;

    private ITEM_TYPE type;

    public ITEM_TYPE getType() {
        return type;
    }

    public long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    /*
     * 以 城市ID，城市名 来匹配View
     */
    public ListviewItemTag(ITEM_TYPE type, long cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;

        this.type = type;
    }

    /**
     * Type is ignored; for example, id 7 "Rome" matches any other id 7 "Rome".
     */
    public boolean matches(ListviewItemTag tag) {
        if (tag == null) { return false; }
        if (tag.getCityId() != cityId) { return false; }

        if (cityName == null) {
            return (tag.getCityName() == null);
        }

        return cityName.equals(tag.getCityName());
    }

}
