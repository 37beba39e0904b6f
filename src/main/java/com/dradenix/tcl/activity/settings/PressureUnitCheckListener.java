/*
 * Radio group listener that maps the checked pressure button to a UNIT_PRESSURE value and stores
 * it in the unit screen's pressureUnit; four buttons are mapped.
 */
package com.dradenix.tcl.activity.settings;

import android.widget.RadioGroup;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.enumdata.UNIT_PRESSURE;

class PressureUnitCheckListener implements RadioGroup.OnCheckedChangeListener {
    final ChangeUnitActivity activity;

    PressureUnitCheckListener(ChangeUnitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id matching none of the four buttons, such as -1 when the group is cleared, leaves
        // pressureUnit unchanged.
        if (checkedId == R.id.unit_rg_pressure_hPa) {
            activity.pressureUnit = UNIT_PRESSURE.HECTOPASCAL;
        } else if (checkedId == R.id.unit_rg_pressure_mmHg) {
            activity.pressureUnit = UNIT_PRESSURE.MILLIMETERS_OF_MERCURY;
        } else if(checkedId == R.id.unit_rg_pressure_inHg) {
            activity.pressureUnit = UNIT_PRESSURE.INCHES_OF_MERCURY;
        } else if(checkedId == R.id.unit_rg_pressure_mbar){
            activity.pressureUnit = UNIT_PRESSURE.MILLIBAR;
        }
    }
}
