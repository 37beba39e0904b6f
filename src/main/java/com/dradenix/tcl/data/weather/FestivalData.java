/*
 * Holds a list of festival entries and their update time; each entry carries push settings, a
 * date, display text, an icon and a link.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class FestivalData implements Serializable {

    private static final long serialVersionUID = 1L;

    public long updateTime;

    /**
     * Final, so the list is filled and cleared in place and never replaced.
     */
    public final ArrayList<Festival> festivals = new ArrayList<Festival>();

    /**
     * A static nested class, so serializing one Festival does not pull in the enclosing
     * FestivalData.
     */
    public static class Festival implements Serializable {

        private static final long serialVersionUID = 1L;

        public int push;
        public String pushTitle;
        public String pushIcon;
        public long date;
        public String icon;
        public String name;
        public String content;
        public String url;
        public int show;
        public int type;
    }


}
