/*
 * Routes each Message it receives to an AddCityFragment by its what code: 110 and 0 pass a
 * WeatherUpdater.Result from obj to the fragment, 111 reports a locate timeout, and 112 and 113
 * show a short toast about a duplicate city.
 */
package com.dradenix.tcl.activity.main;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.weather.WeatherUpdater;

class AddCityHandler extends Handler {
	final AddCityFragment fragment;
	
	AddCityHandler(AddCityFragment f) {
		this.fragment = f;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			// For codes 110 and 0, obj must be a WeatherUpdater.Result, or the cast throws
			// ClassCastException.
			case 110:
				fragment.showLocateResult((WeatherUpdater.Result) msg.obj);
				break;
			case 111:
				fragment.onLocateTimeout();
				break;
			case 0:
				fragment.handleLocateResult((WeatherUpdater.Result) msg.obj);
				break;
			case 113:
				Toast.makeText(fragment.getActivity(), R.string.msg_city_same_city_auto_locate, Toast.LENGTH_SHORT).show();
				break;
			case 112:
				Toast.makeText(fragment.getActivity(), R.string.msg_city_same_city, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

}
