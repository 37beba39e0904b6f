/*
 * A long press on any row turns on edit mode if it is off, and always consumes the event, so no
 * click follows it.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;
import android.widget.AdapterView;

class CityItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final CityManageActivity activity;

    CityItemLongClickListener(CityManageActivity st) {
        activity = st;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.editMode) {

            activity.toggleEditMode();

        }

        return true;
    }
}
