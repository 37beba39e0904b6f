/*
 * Opens an ad from the today detail screen in BrowserActivity, passing the ad item's title and
 * url. The click is ignored unless Util.canClick allows it and Util.isValidUrl accepts the url.
 */
package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.view.View;

import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.x5webview.BrowserActivity;

class TodayAdClickListener implements View.OnClickListener {
    final TodayDetailActivity activity;
    final Advertisement.AdInfo adInfo;

    TodayAdClickListener(TodayDetailActivity activity, Advertisement.AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @Override
    public void onClick(View v) {
        // Because && short-circuits, the url is checked only after canClick has returned true.
        if (Util.canClick() && Util.isValidUrl(this.adInfo.item.url)) {
            Intent intent = new Intent(this.activity, BrowserActivity.class);
            intent.putExtra("title", this.adInfo.item.title);
            intent.putExtra("target_url", this.adInfo.item.url);
            this.activity.startActivity(intent);
        }

    }
}
