/*
 * Dialog confirm handler that drops one feedback entry from both the shown list and the pending
 * list, then redraws the list; cachedList is left as it is.
 */
package com.dradenix.tcl.activity.settings;

import android.content.DialogInterface;

import com.dradenix.tcl.data.liveview.FeedBackData;

class DeleteFeedbackListener implements DialogInterface.OnClickListener {
    final SuggestActivity activity;
    final FeedBackData data;

    DeleteFeedbackListener(SuggestActivity activity, FeedBackData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.feedList.remove(data);
        activity.pendingList.remove(data);
        activity.adapter.notifyDataSetChanged();
    }
}
