/*
 * Handles the reply to a feedback poll. If any returned item has reply_type 1, feedList is rebuilt
 * as cachedList plus the whole new page, that becomes the new cache, pending items are appended
 * and the list is redrawn; otherwise the lists stay as they are. isRequesting is cleared on
 * success, failure and cancel alike.
 */
package com.dradenix.tcl.activity.settings;

import android.app.Activity;
import android.widget.Toast;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.liveview.FeedBackList;
import com.dradenix.tcl.util.JSONHelper;
import com.dradenix.tcl.util.ToastUtil;
import com.dradenix.tcl.util.http.MojiJsonHttpResponseHandler;

import org.json.JSONObject;

class FeedbackListResponseHandler extends MojiJsonHttpResponseHandler {
    final SuggestActivity activity;

    FeedbackListResponseHandler(SuggestActivity activity, Activity hostActivity) {
        super(hostActivity);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        FeedBackList feedBack = JSONHelper.fromJson(response.toString(),FeedBackList.class);
        if (feedBack != null && feedBack.list != null && feedBack.list.size() > 0) {
            for (int i = 0; i < feedBack.list.size(); i++) {
                // One matching item is enough: the loop breaks after the first rebuild, so a page
                // is applied at most once.
                if(feedBack.list.get(i).reply_type.equals("1")){
                    // lastId takes the id of the page's last item, not the id of the matching one.
                    activity.lastId = feedBack.list.get(feedBack.list.size() - 1).id;
                    activity.feedList.clear();
                    activity.feedList.addAll(activity.cachedList);
                    activity.feedList.addAll(activity.feedList.size(), feedBack.list);
                    activity.cachedList.clear();
                    // The cache is copied before pending items are added, so cachedList holds only
                    // server items.
                    activity.cachedList.addAll(activity.feedList);
                    if (activity.pendingList.size() > 0) {
                        activity.feedList.addAll(activity.feedList.size(), activity.pendingList);
                    }
                    activity.adapter.notifyDataSetChanged();
                    // scrolledToBottom is kept by SuggestScrollListener; the new-reply toast shows
                    // only when the list is not at its bottom.
                    if(!activity.scrolledToBottom){
                        ToastUtil.showToastRes(activity.getApplicationContext(), R.string.feed_new_reply, Toast.LENGTH_SHORT);
                    }
                    break;
                }
            }
        }
        activity.isRequesting = false;
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        activity.isRequesting = false;
    }

    @Override
    public void onRequestCancel() {
        super.onRequestCancel();
        activity.isRequesting = false;
    }
}
