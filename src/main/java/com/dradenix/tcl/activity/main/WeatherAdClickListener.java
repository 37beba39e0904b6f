/*
 * Opens the clicked weather ad in BrowserActivity, using the item's url after FixUrlUtil.fixUrl as
 * target_url. No title extra is set. After the activity starts, the ad click event is sent with
 * the item id.
 */
package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.view.View;

import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.FixUrlUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.x5webview.BrowserActivity;

class WeatherAdClickListener implements View.OnClickListener {
    final WeatherFragment fragment;
    final Advertisement.AdInfo adInfo;

    WeatherAdClickListener(WeatherFragment fragment, Advertisement.AdInfo adInfo) {
        this.fragment = fragment;
        this.adInfo = adInfo;
    }

    @Override
    public void onClick(View v) {
        // When canClick refuses, the browser does not start and no event is sent.
        if (Util.canClick()) {
            Intent intent = new Intent(this.fragment.getActivity(), BrowserActivity.class);
            intent.putExtra("target_url", FixUrlUtil.fixUrl(this.adInfo.item.url));
            this.fragment.startActivity(intent);
            // The event is sent after startActivity, so if starting throws, the click is not
            // counted.
            EventManager.getInstance().send(EVENT_TAG.WEATHER_AD_GLIM_CLICK, "" + this.adInfo.item.id);
        }

    }
}
