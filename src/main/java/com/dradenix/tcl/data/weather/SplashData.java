/*
 * Holds a list of splash entries with an update time and a forceupdate value. Each Splash carries
 * a start and end time, duration, show count, priority, type, callbacks and an optional Image.
 */
package com.dradenix.tcl.data.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class SplashData implements Serializable {

    private static final long serialVersionUID = 1L;

    public final ArrayList<Splash> splashs = new ArrayList<Splash>();
    public long updateTime;
    public int forceupdate;

    public static class Image implements Serializable {
        private static final long serialVersionUID = 1L;

        public String image;

        public int width;
        public int height;
        public int ratio;
    }

    public static class Splash implements Serializable {
        private static final long serialVersionUID = 1L;

        public String name;
        public String url;
        public long timeStart;
        public long timeEnd;
        public long id;
        public int duration;
        public String callback;
        public String imgcallback;

        /**
         * Stays null until assigned, unlike splashs in the outer class, so readers must check it.
         */
        public Image image;

        public int showTimes;
        public int priority;
        public int type;
    }
}
