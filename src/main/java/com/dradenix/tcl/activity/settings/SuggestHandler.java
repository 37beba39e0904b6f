/*
 * Main-thread handler of the feedback screen. Message 11 prepends a list of loaded items and
 * restores the scroll position, and message 12 stops the refresh spinner; other codes are ignored.
 */
package com.dradenix.tcl.activity.settings;

import android.os.Handler;
import android.os.Message;

import com.dradenix.tcl.data.liveview.FeedBackData;
import com.dradenix.tcl.util.log.MojiLog;

import java.util.ArrayList;
import java.util.List;

class SuggestHandler extends Handler {
    final SuggestActivity activity;

    SuggestHandler(SuggestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 11:
                // obj must be an ArrayList of FeedBackData; arg1 serves as the base list position
                // and arg2 as the top offset for setSelectionFromTop.
                List<FeedBackData> list = (ArrayList<FeedBackData>) msg.obj;
                MojiLog.debug("gffggsgfg", "" + list.size());
                activity.feedList.addAll(0, list);
                activity.cachedList.addAll(0, list);
                activity.adapter.notifyDataSetChanged();
                // Example: arg1 3 with 10 items selects row 12, and with 15 items row 18.
                if (list.size() < 15) {
                    activity.listView.setSelectionFromTop(msg.arg1 + list.size() - 1, msg.arg2);
                } else {
                    activity.listView.setSelectionFromTop(msg.arg1 + list.size(), msg.arg2);
                }
                break;
            case 12:
                activity.isRefreshing = false;
                activity.refreshButton.clearAnimation();
                break;
            default:
                break;
        }
    }
}
