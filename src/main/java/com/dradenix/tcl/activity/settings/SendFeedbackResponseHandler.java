/*
 * Handles the reply to sending one feedback item. On success the item leaves pendingList and is
 * placed after the server items with send_status 2. On failure it goes to the end of pendingList
 * with send_status 1. Either way, pending items are taken off feedList and re-appended so they
 * stay last, and the empty view is swapped for the list.
 */
package com.dradenix.tcl.activity.settings;

import android.app.Activity;
import android.view.View;

import com.dradenix.tcl.data.liveview.FeedBackData;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;

import org.json.JSONObject;

class SendFeedbackResponseHandler extends MojiJsonHttpResponseHandler {
    final SuggestActivity activity;
    final FeedBackData data;

    SendFeedbackResponseHandler(SuggestActivity activity, Activity hostActivity, FeedBackData data) {
        super(hostActivity);
        this.activity = activity;
        this.data = data;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        EventManager.getInstance().send(EVENT_TAG.SET_FEEDBACK_SEND_SUCCEED);
        // Pending items are removed first, so the sent item can sit between the server items and
        // the remaining pending ones.
        activity.feedList.removeAll(activity.pendingList);
        activity.pendingList.remove(data);
        data.send_status = 2;
        activity.feedList.add(activity.feedList.size(), data);
        activity.feedList.addAll(activity.feedList.size(), activity.pendingList);
        activity.adapter.notifyDataSetChanged();
        activity.isRequesting = false;
        if (activity.noMsgLayout.getVisibility() == View.VISIBLE) {
            activity.noMsgLayout.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
        }
        // With no cached server items yet, fetchFeeds(true) is called after the item is shown.
        if (activity.cachedList == null || activity.cachedList.size() == 0) {
            activity.fetchFeeds(true);
        }
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        activity.feedList.removeAll(activity.pendingList);
        activity.pendingList.remove(data);
        data.send_status = 1;
        // Removing and then re-adding moves a resent item to the back of the pending order.
        activity.pendingList.add(activity.pendingList.size(), data);
        activity.feedList.addAll(activity.feedList.size(), activity.pendingList);
        activity.adapter.notifyDataSetChanged();
        activity.isRequesting = false;
        if (activity.noMsgLayout.getVisibility() == View.VISIBLE) {
            activity.noMsgLayout.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestCancel() {
        super.onRequestCancel();
        activity.isRequesting = false;
    }
}
