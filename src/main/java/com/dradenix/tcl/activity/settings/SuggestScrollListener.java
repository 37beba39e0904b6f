/*
 * Scroll listener of the feedback list. It hides the keyboard when a touch scroll starts and shows
 * a network-error toast on scroll callbacks while offline. It also keeps the screen's
 * scrolledToBottom flag current, which decides whether FeedbackListResponseHandler shows its
 * new-reply toast.
 */
package com.dradenix.tcl.activity.settings;

import android.widget.AbsListView;
import android.widget.Toast;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.ToastUtil;
import com.dradenix.tcl.util.Util;

class SuggestScrollListener implements AbsListView.OnScrollListener {
    final SuggestActivity activity;

    SuggestScrollListener(SuggestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                activity.inputManager.hideSoftInputFromWindow(
                        activity.commentInput.getApplicationWindowToken(),
                        0);
                break;
            default:
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // onScroll fires repeatedly during a scroll, so while offline the toast is requested on
        // each callback.
        if (Util.isNetworkAvailable()) {
            if (totalItemCount != 0) {
                if (firstVisibleItem == 0
                        && activity.feedList != null
                        && !activity.feedList.isEmpty()
                        && !activity.hasMore
                        && !activity.isFetching) {
                }
            }
        } else {
            ToastUtil.showToastRes(activity.getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT);
        }
        // Bottom means the last item is visible; e.g. first 5, 6 visible and 11 total gives true,
        // while an empty list counts as not at the bottom.
        activity.scrolledToBottom = (totalItemCount == 0) ? false : (firstVisibleItem + visibleItemCount >= totalItemCount);
    }
}
