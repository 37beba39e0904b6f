/*
 * Add-city screen on BaseFragmentActivity that keeps the user from leaving until a city is set.
 * The layout hook sets a hidden-keyboard, resize input mode and the content. initEvents then wires
 * the title bar, so the back icon reaches the overridden handleBack. Both that icon and the
 * hardware back key check WeatherData.isSetCity and show a toast instead of leaving while no city
 * is set.
 */
package com.dradenix.tcl.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.AndroidBug5497Workaround;
import com.dradenix.tcl.util.ToastUtil;
import com.dradenix.tcl.util.Util;

public class AddCityFragmentActivity extends BaseFragmentActivity {
    @Override
    protected void initLayout() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_add_city_fragment);
    }

    @Override
    protected void initEvents() {
        findTitleViews();

    }

    @SuppressLint("NewApi")
    @Override
    protected void initWindow() {
        // On MIUI V6 or translucent-capable devices, this installs the resize workaround. The
        // exception is non-MIUI 4.4.4 with a navigation bar, where pan mode replaces it.
        if (Util.isTranslucentStatusBarSupported() || Gl.isMiuiV6()) {
            if(!Gl.isMiuiV6() && android.os.Build.VERSION.RELEASE.equals("4.4.4") && Util.hasNavigationBar(this)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                AndroidBug5497Workaround.assistActivity(this);
            }
        }

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handleBack() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        if(!WeatherData.isSetCity()){
            ToastUtil.showToastRes(this,R.string.toast_add_one_city, Toast.LENGTH_SHORT);
            return;
        }
        this.finish();
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of the back key is intercepted. Returning true consumes it so normal
        // back handling never sees it, while with a city set the event falls through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (!WeatherData.isSetCity()) {
                        ToastUtil.showToastRes(this, R.string.toast_add_one_city, Toast.LENGTH_SHORT);
                        return true;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
