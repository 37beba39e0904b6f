/*
 * Toggles one tide detail section of TideDetailActivity on click. Closing sends the close event,
 * scrolls the section back to x 0, hides it and shows the open arrow. Opening sends the show
 * event, queues a what 0 message carrying this section's position, and shows the section with the
 * close arrow.
 */
package com.dradenix.tcl.activity.main;

import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.tcl.R;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.Util;

class TideDetailToggleListener implements View.OnClickListener {
    final TideDetailActivity activity;
    final RelativeLayout detailLayout;
    final HorizontalScrollView scrollView;
    final ImageView arrowImage;
    final int position;

    TideDetailToggleListener(TideDetailActivity activity, RelativeLayout detailLayout, HorizontalScrollView scrollView, ImageView arrowImage, int position) {
        this.activity = activity;
        this.detailLayout = detailLayout;
        this.scrollView = scrollView;
        this.arrowImage = arrowImage;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (Util.canClick()) {
            // The toggle direction depends only on visibility, so INVISIBLE and GONE both count as
            // closed and lead to opening.
            if (this.detailLayout.getVisibility() == View.VISIBLE) {
                // Adding the int city id to "" turns it into the event's string value.
                EventManager.getInstance().send(EVENT_TAG.WEATHER_TTIDE_DETAIL_CLOSE, "" + activity.cityId);
                this.scrollView.scrollTo(0, 0);
                this.detailLayout.setVisibility(View.GONE);
                this.arrowImage.setImageResource(R.drawable.open);
            } else {
                EventManager.getInstance().send(EVENT_TAG.WEATHER_TTIDE_DETAIL_SHOW, "" + this.activity.cityId);
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = this.position;
                // After 500 ms the message arrives, by which time the section below has been set
                // VISIBLE. A TideScrollHandler that receives what 0 posts a CurveScrollEvent with
                // arg1 as its value.
                activity.handler.sendMessageDelayed(msg, 500L);
                this.detailLayout.setVisibility(View.VISIBLE);
                this.arrowImage.setImageResource(R.drawable.close);
            }
        }

    }
}
