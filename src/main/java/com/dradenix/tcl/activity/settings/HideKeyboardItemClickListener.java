/*
 * Hides the soft keyboard when any item of the feedback list is tapped, using the comment input's
 * window token; the tapped position and id are ignored.
 */
package com.dradenix.tcl.activity.settings;

import android.view.View;
import android.widget.AdapterView;

class HideKeyboardItemClickListener implements AdapterView.OnItemClickListener {
    final SuggestActivity activity;

    HideKeyboardItemClickListener(SuggestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                                   int position, long id) {
        activity.inputManager.hideSoftInputFromWindow(
                activity.commentInput.getApplicationWindowToken(),
                0);
    }
}
