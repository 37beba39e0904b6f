package com.dradenix.tcl.activity.main;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.log.MojiLog;

/**
 * Must run on the UI thread. Ends the pull refresh as failed and shows the network error message.
 */
class RefreshErrorRunnable implements Runnable{
    final PullRefreshListener owner;

    RefreshErrorRunnable(PullRefreshListener owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        MojiLog.debug(WeatherFragment.logTag, "onRefreshComplete 1");
        owner.fragment.listView.onRefreshComplete(false);
        owner.fragment.showLoadingMessage(owner.fragment.getString(R.string.network_connect_error),
                owner.fragment.getString(R.string.please_check_your_network));
    }
}
