/*
 * Click handler that resends one feedback message: if Util.canClick allows it, it resets the
 * item's send_status to 0, refreshes the activity's list adapter so the row redraws, then passes
 * the same item to SuggestActivity.sendFeedback.
 */
package com.dradenix.tcl.activity.settings;

import android.view.View;

import com.dradenix.tcl.data.liveview.FeedBackData;
import com.dradenix.tcl.util.Util;

class FeedResendListener implements View.OnClickListener {
    final FeedBackData feedData;
    final SuggestActivity.FeedMsgViewAdapter adapter;

    FeedResendListener(SuggestActivity.FeedMsgViewAdapter arg1, FeedBackData data) {
        this.adapter = arg1;
        this.feedData = data;
    }

    @Override
    public void onClick(View v) {
        if (Util.canClick()) {
            this.feedData.send_status = 0;
            this.adapter.suggestActivity.adapter.notifyDataSetChanged();
            this.adapter.suggestActivity.sendFeedback(this.feedData);
        }

    }
}
