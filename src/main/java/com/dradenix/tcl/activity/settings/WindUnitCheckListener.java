/*
 * Maps the checked wind-speed radio button to a UNIT_SPEED value in the unit screen's speedUnit;
 * six buttons are mapped, one per unit, and an unmatched id such as -1 from a cleared group leaves
 * the value unchanged.
 */
package com.dradenix.tcl.activity.settings;

import android.widget.RadioGroup;

import com.dradenix.tcl.R;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;

class WindUnitCheckListener implements RadioGroup.OnCheckedChangeListener {
    final ChangeUnitActivity activity;

    WindUnitCheckListener(ChangeUnitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.unit_rg_wind_beau) {
            activity.speedUnit = UNIT_SPEED.BEAUFORT_SCALE;
        } else if (checkedId == R.id.unit_rg_wind_km) {
            activity.speedUnit = UNIT_SPEED.KILOMETERS_PER_HOUR;
        } else if (checkedId == R.id.unit_rg_wind_mile) {
            activity.speedUnit = UNIT_SPEED.MILES_PER_HOUR;
        } else if(checkedId == R.id.unit_rg_wind_meter){
            activity.speedUnit = UNIT_SPEED.METERS_PER_SECOND;
        } else if(checkedId == R.id.unit_rg_wind_kt){
            activity.speedUnit = UNIT_SPEED.KNOT;
        } else if(checkedId == R.id.unit_rg_wind_hk){
            activity.speedUnit = UNIT_SPEED.DESCRIP_HK;
        }
    }
}
