/*
 * Passes a pull gesture on the add-city container to the container's own refresh; the
 * end-of-refresh callback does nothing.
 */
package com.dradenix.tcl.activity.main;

import com.dradenix.tcl.view.PullRefresher;

class ContainerRefreshListener implements PullRefresher.OnContainerRefreshListener {
    final AddCityFragment fragment;

    ContainerRefreshListener(AddCityFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onContainerRefresh() {
        // The container is read from the fragment on each pull, so it must be assigned before any
        // pull arrives.
        fragment.mPullToRefreshContainer.refresh();
    }

    @Override
    public void onContainerRefreshEnd() {
    }

}
