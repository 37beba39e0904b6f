/*
 * Handles row taps in the city manager: in edit mode any tap ends editing; otherwise a tap on a
 * row that holds a city selects that city and closes the screen.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;
import android.widget.AdapterView;

class CityItemClickListener implements AdapterView.OnItemClickListener {
    final CityManageActivity activity;

    CityItemClickListener(CityManageActivity st) {
        activity = st;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击进入当前切换的城市
        if (activity.editMode) {

            activity.finishEditMode();
        } else {

            // Positions past the end of the city list are ignored.
            if (position < activity.cityWeathers.size()) {
                activity.selectCityAndFinish(position);
            }
        }
    }

}
