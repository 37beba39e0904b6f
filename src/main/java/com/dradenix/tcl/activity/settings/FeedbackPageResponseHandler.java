/*
 * Applies a page of feedback history to the feedback screen. With refresh set, it replaces
 * feedList and cachedList with the page and re-appends pending items; otherwise it prepends an
 * older page and keeps the same row in view. Both paths update the empty-state view and clear
 * isFetching and isRequesting. They also keep the refresh button spinning until at least one
 * second after lastRefreshTime, posting message 12 to uiHandler when time is left.
 */
package com.dradenix.tcl.activity.settings;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.liveview.FeedBackData;
import com.dradenix.tcl.data.liveview.FeedBackList;
import com.dradenix.tcl.util.JSONHelper;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;

import org.json.JSONObject;

class FeedbackPageResponseHandler extends MojiJsonHttpResponseHandler {
    final SuggestActivity activity;
    /**
     * Chooses between replacing the lists with this page and prepending the page to them.
     */
    final boolean refresh;

    FeedbackPageResponseHandler(SuggestActivity activity, Activity hostActivity, boolean refresh) {
        super(hostActivity);
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        FeedBackList feedBack = JSONHelper.fromJson(response.toString(),FeedBackList.class);
        activity.isLoaded = false;
        if (refresh) {
            // A refresh resets lastId and hasMore first; cachedList is cleared only together with
            // feedList, and only when feedList is not null.
            activity.lastId = "";
            activity.hasMore = false;
            if (activity.feedList != null) {
                activity.feedList.clear();
                activity.cachedList.clear();
            }
        }
        if (feedBack != null && feedBack.list != null && feedBack.list.size() > 0) {
            if (refresh) {
                activity.lastId = feedBack.list.get(feedBack.list.size() - 1).id;
            }
            // A page under 15 items sets hasMore, as an empty page does below; e.g. 10 items set
            // it, while 15 items leave it as it was.
            if (feedBack.list.size() < 15)
                activity.hasMore = true;
            if (refresh) {
                if (activity.feedList != null) {
                    activity.feedList.addAll(0, feedBack.list);
                }
                activity.cachedList.addAll(0, feedBack.list);
            } else {
                // Older items go in front of those already shown, in both lists.
                activity.feedList.addAll(0, feedBack.list);
                activity.cachedList.addAll(0, feedBack.list);
            }
        } else {
            activity.hasMore = true;
        }
        // Pending items go back on the end of feedList only, never into cachedList (also after
        // an empty page, or they would not show).
        if (refresh && activity.pendingList.size() != 0
                && activity.feedList != null) {
            activity.feedList.addAll(activity.feedList.size(), activity.pendingList);
        }
        // pageCursor is taken from any parsed reply, even one with an empty page.
        if (feedBack != null) {
            activity.pageCursor = feedBack.page_cursor;
        }
        if (activity.feedList != null && activity.feedList.size() > 0) {
            activity.noMsgLayout.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
        } else {
            activity.noMsgLayout.setVisibility(View.VISIBLE);
            activity.listView.setVisibility(View.GONE);
            activity.noMsgText.setText(ResUtil.getString2(R.string.feed_back_no_msg));
        }
        if (refresh) {
            activity.adapter.notifyDataSetChanged();
            activity.listView.setSelection(activity.listView.getCount() - 1);
        } else {
            // The first visible position and the top of child 1 are read before the redraw, so the
            // same rows can be restored after the prepend.
            int index = activity.listView.getFirstVisiblePosition();
            View view = activity.listView.getChildAt(1);
            int top = (view == null) ? 0 : view.getTop();
            // The row that was at index now sits page-size further down and is marked isFirst in
            // both lists; e.g. index 2 and a 15-item page mark item 17.
            if (activity.feedList != null && feedBack != null && feedBack.list != null) {
                ((FeedBackData) activity.feedList.get(feedBack.list.size() + index)).isFirst = true;
            }
            if (feedBack != null && feedBack.list != null) {
                ((FeedBackData) activity.cachedList.get(feedBack.list.size() + index)).isFirst = true;
            }
            activity.adapter.notifyDataSetChanged();
            // A page under 15 items restores at index plus page size, a full page one row further;
            // e.g. index 2 and 15 items select row 18 at the old top.
            if (feedBack != null && feedBack.list != null && feedBack.list.size() < 15) {
                activity.listView.setSelectionFromTop(
                        index + feedBack.list.size(), top);
            } else if (feedBack != null && feedBack.list != null) {
                activity.listView.setSelectionFromTop(
                        index + 1 + feedBack.list.size(), top);
            }
        }
        activity.isFetching = false;
        activity.isRequesting = false;

        // Example: a reply 400 ms after lastRefreshTime posts message 12 with a 600 ms delay; at
        // 1000 ms or later the spinner stops at once.
        if (activity.isRefreshing) {
            long now = System.currentTimeMillis();
            if (now - activity.lastRefreshTime < 1000) {
                Message msg = activity.uiHandler.obtainMessage(12);
                activity.uiHandler.sendMessageDelayed(msg, 1000 - (now - activity.lastRefreshTime));
            } else {
                activity.isRefreshing = false;
                activity.refreshButton.clearAnimation();
            }
        }
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        if (activity.isRefreshing) {
            long now = System.currentTimeMillis();

            if (now - activity.lastRefreshTime < 1000) {
                Message msg = activity.uiHandler.obtainMessage(12);
                activity.uiHandler.sendMessageDelayed(msg, 1000 - (now - activity.lastRefreshTime));
            } else {
                activity.isRefreshing = false;
                activity.refreshButton.clearAnimation();
            }
        }
        activity.isRequesting = false;
        activity.isFetching = false;
        // On failure the empty view shows the network error text instead of the no-message text.
        if (activity.feedList != null && activity.feedList.size() > 0) {
            activity.noMsgLayout.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
        } else {
            activity.noMsgLayout.setVisibility(View.VISIBLE);
            activity.listView.setVisibility(View.GONE);
            activity.noMsgText.setText(ResUtil.getString2(R.string.feed_back_net_error));
        }
    }

    @Override
    public void onRequestCancel() {
        // Cancel clears both request flags but leaves the spinner and the views as they are.
        super.onRequestCancel();
        activity.isRequesting = false;
        activity.isFetching = false;
    }
}
