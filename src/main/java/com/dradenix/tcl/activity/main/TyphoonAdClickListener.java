/*
 * Opens a typhoon ad's page. It first sends the typhoon click event tagged web, then starts
 * BrowserActivity from the weather fragment with the ad item's title and url. There is no
 * Util.canClick gate, so every click starts an activity.
 */
package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.x5webview.BrowserActivity;

class TyphoonAdClickListener implements View.OnClickListener {
    final WeatherFragment fragment;
    final Advertisement.AdInfo adInfo;

    TyphoonAdClickListener(WeatherFragment fragment, Advertisement.AdInfo adInfo) {
        this.fragment = fragment;
        this.adInfo = adInfo;
    }

    @Override
    public void onClick(View v) {
        EventManager.getInstance().send(EVENT_TAG.WEATHER_TYPHOON_CLICK, "web");
        Intent intent = new Intent(this.fragment.getActivity(), BrowserActivity.class);
        Bundle bm = new Bundle();
        bm.putString("title", this.adInfo.item.title);
        bm.putString("target_url", this.adInfo.item.url);
        // putExtras copies the bundle's entries into the intent, so BrowserActivity gets the same
        // title and target_url extras as with putExtra.
        intent.putExtras(bm);
        this.fragment.startActivity(intent);
    }
}
