/*
 * Handles taps on a city row's delete toggle in the city manager. It refuses when fewer than two
 * cities would remain. Otherwise it hides the tapped row's delete button if it is open, or opens
 * it after closing the one recorded in the activity's itemTag, so at most one row is open at a
 * time.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;
import android.widget.Toast;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

class CityDeleteClickListener implements View.OnClickListener {
    final CityManageActivity.CityListAdapter helper;

    CityDeleteClickListener(CityManageActivity.CityListAdapter st) {
        helper = st;
    }

    @Override
    public void onClick(View view) {
        if (Util.canClick()) {
            // Counts the cities left after pending deletions: with 3 cities and 2 selected, 3 - 2
            // = 1, so the toast shows and nothing is toggled.
            if (helper.activity.cityWeathers.size() - helper.activity.selectedPositions.size() <= 1) {
                Toast.makeText(helper.activity, R.string.keep_one_city_at_least, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The clicked view holds the delete button under this tag key, and the
                    // button's own tag is the row's ListviewItemTag.
                    view = (View) view.getTag(R.id.item_delete_button);
                    ListviewItemTag tag = (ListviewItemTag) view.getTag();
                    Boolean isVisible = helper.getDeleteState(tag);
                    if (isVisible != null && isVisible) {
                        helper.animateDeleteHide(view);
                        helper.activity.itemTag = null;
                    } else {
                        //此处逻辑为：打开别的删除时，归还别的城市的“定位”与拖拽，然后再打开自己的
                        //隐藏所有城市的时候也需要同样处理
                        helper.refreshMatchingItems(helper.activity.itemTag);
                        helper.animateDeleteShow(view);
                        helper.activity.itemTag = tag;
                    }
                } catch (Exception e) {
                    // Any failure here, such as a missing or mistyped tag, is logged and the tap
                    // is dropped.
                    MojiLog.error(CityManageActivity.TAG, "", e);
                }
            }
        }
    }
}
