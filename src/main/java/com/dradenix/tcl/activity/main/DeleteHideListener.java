/*
 * Ends the delete button's fade-out by taking the button off screen, so the row looks the way
 * bindItem lays out a row that is not deleting.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the delete button's fade-out in the city manager's edit mode: the button leaves the
 * row, as bindItem lays out a row that is not deleting.
 */
class DeleteHideListener implements Animation.AnimationListener {
    final View deleteButton;

    DeleteHideListener(CityManageActivity.CityListAdapter adapter, View deleteButton) {
        this.deleteButton = deleteButton;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The fade fills after its end; it is cleared so the GONE button comes back opaque.
        deleteButton.clearAnimation();
        // GONE rather than INVISIBLE, so the row is laid out again without the button's space.
        deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
