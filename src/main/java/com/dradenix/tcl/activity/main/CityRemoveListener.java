/*
 * While a delete row is open, records a row removed by the drag-sort list as a selected deletion,
 * and refreshes the status bar style once every city is selected.
 */
package com.dradenix.tcl.activity.main;

import com.mobeta.android.dslv.DragSortListView;

class CityRemoveListener implements DragSortListView.RemoveListener {
    final CityManageActivity activity;

    CityRemoveListener(CityManageActivity st) {
        activity = st;
    }

    @Override
    public void remove(int which) {

        if (activity.itemTag != null && which < activity.cityWeathers.size()) {
            activity.selectedPositions.add(which);
            if (activity.selectedPositions.size() == activity.cityWeathers.size()) {
                activity.applyStatusBarStyle();
            }
        }
    }
}
