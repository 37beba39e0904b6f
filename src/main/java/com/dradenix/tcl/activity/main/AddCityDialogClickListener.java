/*
 * Dialog button handler that closes the dialog and opens the add-city screen, passing through
 * extras the slot for the new city and a flag.
 */
package com.dradenix.tcl.activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class AddCityDialogClickListener implements DialogInterface.OnClickListener {

    final WeatherFragment fragment;

    AddCityDialogClickListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        Intent addCityIntent = new Intent(fragment.getActivity(), AddCityFragmentActivity.class);
        Bundle bundle = new Bundle();
        // The slot equals the number of cities already shown, so with 3 cities the new one gets
        // index 3, just past the last.
        bundle.putInt("cityindex", fragment.getShownCities().size());
        bundle.putBoolean("isNoDisplayLocation", true);
        addCityIntent.putExtras(bundle);
        fragment.startActivity(addCityIntent);
    }

}
