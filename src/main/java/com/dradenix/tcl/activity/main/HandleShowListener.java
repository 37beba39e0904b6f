package com.dradenix.tcl.activity.main;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.dradenix.tcl.R;

/**
 * End of the handle's 90 degree rotation in the city manager's edit mode: the rotation is
 * replaced by the turned image that bindItem gives a deleting row.
 */
class HandleShowListener implements Animation.AnimationListener {
    final CityManageActivity.CityListAdapter adapter;
    final ImageView handle;

    HandleShowListener(CityManageActivity.CityListAdapter adapter, ImageView handle) {
        this.adapter = adapter;
        this.handle = handle;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        handle.clearAnimation();
        handle.setImageResource(R.drawable.city_delete_rotate);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
