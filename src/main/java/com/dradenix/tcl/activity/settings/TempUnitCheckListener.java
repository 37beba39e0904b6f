/*
 * Stores the temperature unit picked in the radio group into the unit screen's tempUnit; only the
 * centigrade and F buttons are mapped, and any other id leaves the value unchanged.
 */
package com.dradenix.tcl.activity.settings;

import android.widget.RadioGroup;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;

class TempUnitCheckListener implements RadioGroup.OnCheckedChangeListener {
    final ChangeUnitActivity activity;

    TempUnitCheckListener(ChangeUnitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.unit_rg_temp_centigrade) {
            activity.tempUnit = UNIT_TEMP.CENTIGRADE;
        } else if (checkedId == R.id.unit_rg_temp_f) {
            activity.tempUnit = UNIT_TEMP.FAHENHEIT;
        }

    }
}
