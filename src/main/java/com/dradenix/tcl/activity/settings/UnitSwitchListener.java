/*
 * Switch listener for automatic units: turning it on hides the manual unit choices, and turning it
 * off refreshes their selections with updateSelections before showing them again.
 */
package com.dradenix.tcl.activity.settings;

import android.view.View;
import android.widget.CompoundButton;

class UnitSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final ChangeUnitActivity activity;

    UnitSwitchListener(ChangeUnitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        activity.isAutoUnit = isChecked;
        if (isChecked) {
            activity.contentLayout.setVisibility(View.GONE);
        } else {
            activity.updateSelections();
            activity.contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
