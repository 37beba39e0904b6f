/*
 * Answers the app's ad calls with fixed results: requests, loads, binds, shows and reports do
 * nothing, lookups return null, and no ad type is taken off. The one live check is isAdClosed,
 * which reads the close time that Gl stores for each ad type.
 */
package com.dradenix.tcl.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.ad.AdData;
import com.dradenix.tcl.data.ad.AdItem;
import com.dradenix.tcl.data.enumdata.AD_TYPE;

import java.util.Date;

/**
 * The app's bridge to outside ad networks, here as a plain stand-in: no ad network is linked, so
 * no ad is ever there. Requests fetch nothing, lookups answer null and nothing is bound or shown.
 * Only the user's closing of a slot is real: it is the close time the app records through
 * Gl.setAdTime.
 */
public final class AdEventUtil {

    private AdEventUtil() {
    }

    public static void init() {
    }

    public static void release() {
    }

    public static void reset() {
    }

    /**
     * A slot the user closed today stays closed.
     */
    public static boolean isAdClosed(AD_TYPE adType) {
        long closedAt = Gl.getAdTime(adType);
        // A slot counts as closed only while the stored time is positive and falls on today, so a
        // slot closed yesterday counts as open again and a time of 0 means it was never closed.
        return closedAt > 0 && MojiDateUtil.isToday(new Date(closedAt));
    }

    /**
     * No ad type is taken off.
     */
    public static boolean isTakenOff(AD_TYPE adType) {
        return false;
    }

    public static void requestAd(Activity activity, AD_TYPE adType) {
    }

    public static void loadThirdAd(Activity activity, AD_TYPE adType) {
    }

    /**
     * Always returns null, so callers must handle a missing ad.
     */
    public static AdData getAdData(AD_TYPE adType) {
        return null;
    }

    public static AdItem getAdItem(AD_TYPE adType) {
        return null;
    }

    public static void showThirdAd(Activity activity, ViewGroup container, RelativeLayout slotLayout, AD_TYPE adType,
                                   int widthPx) {
    }

    public static void bindAdView(Activity activity, ViewGroup adView, ViewGroup container, AD_TYPE adType, int widthPx) {
    }

    public static void showAd(Activity activity, AD_TYPE adType) {
    }

    public static void reportAdShow(AD_TYPE adType) {
    }
}
