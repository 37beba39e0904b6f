/*
 * Reuses HandleHideListener's end handling with city_delete_rotate, so the handle ends on the
 * turned image.
 */
package com.dradenix.tcl.activity.main;

import android.widget.ImageView;

import com.dradenix.tcl.R;

/**
 * End of the handle's 90 degree rotation in the city manager's edit mode: the rotation is
 * replaced by the turned image that bindItem gives a deleting row.
 */
class HandleShowListener extends HandleHideListener {

    HandleShowListener(CityManageActivity.CityListAdapter adapter, ImageView handle) {
        super(handle, R.drawable.city_delete_rotate);
    }
}
