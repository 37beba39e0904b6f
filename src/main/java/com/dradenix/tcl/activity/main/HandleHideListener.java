package com.dradenix.tcl.activity.main;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.dradenix.tcl.R;

/**
 * End of the handle's rotation back (-90 degrees) in the city manager's edit mode: the rotation is
 * replaced by the upright image that bindItem gives a row that is not deleting.
 */
class HandleHideListener implements Animation.AnimationListener {
    final CityManageActivity.CityListAdapter adapter;
    final ImageView handle;

    HandleHideListener(CityManageActivity.CityListAdapter adapter, ImageView handle) {
        this.adapter = adapter;
        this.handle = handle;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        handle.clearAnimation();
        handle.setImageResource(R.drawable.city_delete_normal);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
