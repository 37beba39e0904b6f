/*
 * Raw Comparator that casts both arguments to SplashData.Splash and orders them by descending
 * priority.
 */
package com.dradenix.tcl.util.weather;

import com.dradenix.tcl.data.weather.SplashData;

import java.util.Comparator;

final class SplashPriorityComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        // An object of any other type throws ClassCastException at these casts.
        SplashData.Splash item1 = (SplashData.Splash) object1;
        SplashData.Splash item2 = (SplashData.Splash) object2;
        return compareByPriority(item1, item2);
    }

    /**
     * Higher priority sorts first; equal priorities compare as 0.
     */
    public int compareByPriority(SplashData.Splash item1, SplashData.Splash item2) {
        // With priorities 3 and 5, item1 < item2 returns 1, so 5 sorts ahead of 3; with 5 and 3
        // the method returns -1.
        if (item1.priority < item2.priority) {
            return 1;
        }
        if (item1.priority == item2.priority) {
            return 0;
        }
        return -1;
    }
}
