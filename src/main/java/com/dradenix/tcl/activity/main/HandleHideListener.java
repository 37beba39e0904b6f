/*
 * Swaps the handle's finished rotation for a static image. onAnimationEnd drops the animation and
 * sets the image given at construction; the adapter constructor always gives city_delete_normal.
 */
package com.dradenix.tcl.activity.main;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.dradenix.tcl.R;

/**
 * End of the handle's rotation back (-90 degrees) in the city manager's edit mode: the rotation is
 * replaced by the upright image that bindItem gives a row that is not deleting.
 */
class HandleHideListener implements Animation.AnimationListener {
    final ImageView handle;
    final int image;

    HandleHideListener(CityManageActivity.CityListAdapter adapter, ImageView handle) {
        this(handle, R.drawable.city_delete_normal);
    }

    /**
     * The image the handle shows once its rotation has ended.
     */
    HandleHideListener(ImageView handle, int image) {
        this.handle = handle;
        this.image = image;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The animation is dropped first, so no end transform it kept is applied on top of the new
        // image.
        handle.clearAnimation();
        handle.setImageResource(image);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
