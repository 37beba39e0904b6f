/*
 * First-run screen that hosts an AddCityFragment built in first-run mode and only exits on two
 * back presses within 1.5 seconds. onCreate sets the input mode, window feature and content before
 * adding the fragment into rl_content, then chooses a status-bar treatment. The public static
 * instance holds the live activity from onCreate until onDestroy clears it.
 */
package com.dradenix.tcl.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dradenix.tcl.R;
import com.dradenix.tcl.util.AndroidBug5497Workaround;
import com.dradenix.tcl.util.ImmersiveStatusBar;
import com.dradenix.tcl.util.SmartBarUtils;
import com.dradenix.tcl.util.ToastUtil;
import com.dradenix.tcl.util.Util;

@SuppressLint("NewApi")
public class AddCityFirstRunActivity extends Activity {
	AddCityFragment fragment;
	public static AddCityFirstRunActivity instance = null;
	private long lastBackPressTime = 0l;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_city_first_run);
		SmartBarUtils.hideNavigationBar(getWindow().getDecorView());
		fragment = new AddCityFragment(true);
		instance = this;
		getFragmentManager().beginTransaction().add(R.id.rl_content, fragment).commit();
		// Immersive-capable devices get the resize workaround. Translucent-only devices get it
		// too, except 4.4.4 devices with a navigation bar, which switch to pan mode and so
		// overwrite the input mode set at the top.
		if (ImmersiveStatusBar.isImmersiveSupported()){
			ImmersiveStatusBar.applyImmersive(this, false);
			AndroidBug5497Workaround.assistActivity(this);
		} else if (Util.isTranslucentStatusBarSupported()) {
			ImmersiveStatusBar.applyTranslucent(this);
			//4.4特殊处理
			if (android.os.Build.VERSION.RELEASE.equals("4.4.4") && Util.hasNavigationBar(this)) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else {
				AndroidBug5497Workaround.assistActivity(this);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t=0 shows the toast and stores 0. A second press at 1200 ms
			// finishes, since 1200 < 1500. A press at 2000 ms instead shows the toast again and
			// restarts the window. Returning true keeps the default back handling from running.
			if (System.currentTimeMillis() - lastBackPressTime < 1500) {
				finish();
			} else {
				ToastUtil.showToastRes(getApplicationContext(), R.string.first_run_add_city_exit, Toast.LENGTH_SHORT);
				lastBackPressTime = System.currentTimeMillis();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
