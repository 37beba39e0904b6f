package com.dradenix.tcl.activity.main;

import android.content.Intent;
import android.view.View;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.Util;

class TodayDetailClickListener implements View.OnClickListener {

    final WeatherFragment fragment;

    TodayDetailClickListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Opens the detail screen only when Util.canClick passes. The fade pair must follow
        // startActivity directly to replace that launch's transition.
        if (Util.canClick()) {
            Intent intent = new Intent(fragment.getActivity(),
                    TodayDetailActivity.class);
            fragment.getActivity().startActivity(intent);
            fragment.getActivity().overridePendingTransition(R.anim.fade_in,
                    R.anim.fade_out);
        }
    }

}
