/*
 * Long-press handler for one feedback row: it looks up the row's FeedBackData by position in the
 * owning SuggestActivity's feedList and asks for delete confirmation only when that item's
 * send_status is 1.
 */
package com.dradenix.tcl.activity.settings;

import android.view.View;

import com.dradenix.tcl.data.liveview.FeedBackData;

class FeedDeleteListener implements View.OnLongClickListener {
    final int position;
    final SuggestActivity.FeedMsgViewAdapter adapter;

    FeedDeleteListener(SuggestActivity.FeedMsgViewAdapter arg1, int arg2) {
        this.adapter = arg1;
        this.position = arg2;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean super_event = false;
        if (this.adapter.suggestActivity.feedList.get(this.position).send_status == 1) {
            this.adapter.suggestActivity.confirmDelete(this.adapter.suggestActivity.feedList.get(this.position));
            super_event = true;
        }

        // True consumes the long press; for any other status false is returned, so the press is
        // left unconsumed.
        return super_event;
    }
}
