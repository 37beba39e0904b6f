/*
 * When the cancel button is clicked, the AddCityFragment dismisses its locating dialog. A short
 * cancle_locating toast is then shown using the application context, not the fragment's own
 * context.
 */
package com.dradenix.tcl.activity.main;

import android.view.View;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;

class AddCityCancelListener implements View.OnClickListener {
    final AddCityFragment fragment;

    AddCityCancelListener(AddCityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.dismissLocatingDialog();
        Toast.makeText(Gl.getAppContext(), R.string.cancle_locating, Toast.LENGTH_SHORT).show();
    }
}
