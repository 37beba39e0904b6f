/*
 * Handles two tide scroll messages, both reading arg1. what 0 posts a TIDE CurveScrollEvent with
 * -1 and arg1 on the default EventBus. what 1 finds scrollview_trend in tideLayouts at index arg1
 * and asks the activity to scroll it to the start.
 */
package com.dradenix.tcl.activity.main;

import android.os.Handler;
import android.os.Message;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.event.CurveScrollEvent;
import com.dradenix.tcl.util.draw.CurveDrawer;

import de.greenrobot.event.EventBus;

class TideScrollHandler extends Handler {
    final TideDetailActivity activity;

    TideScrollHandler(TideDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int toMove = msg.arg1;
        switch (msg.what) {
            case 0:
                EventBus.getDefault().post(new CurveScrollEvent(CurveDrawer.TYPE.TIDE, -1, toMove));
                break;
            case 1:
                // arg1 must be a valid index into tideLayouts, or get throws.
                LinearLayout tw = (LinearLayout) this.activity.tideLayouts.get(toMove);
                // findViewById returns null when scrollview_trend is absent, and that null is
                // passed on to scrollToStart.
                HorizontalScrollView svCurveTide = (HorizontalScrollView) tw.findViewById(R.id.scrollview_trend);
                this.activity.scrollToStart(svCurveTide);
                break;
            default:
                break;
        }

        // The base handleMessage runs after the switch for every message.
        super.handleMessage(msg);
    }
}
