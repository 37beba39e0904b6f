/*
 * Keeps the delete button shown for the whole fade-in and after it, matching a deleting row.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;
import android.view.animation.Animation;

/**
 * Fade-in of the delete button in the city manager's edit mode: the button stays shown once the
 * fade ends, as bindItem lays out a deleting row.
 */
class DeleteShowListener implements Animation.AnimationListener {
    final View deleteButton;

    DeleteShowListener(CityManageActivity.CityListAdapter adapter, View deleteButton) {
        this.deleteButton = deleteButton;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The button must be visible from the first frame, because an animation on a view that is
        // not visible is not drawn.
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Dropping the finished animation leaves the button held shown by its visibility alone.
        deleteButton.clearAnimation();
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
