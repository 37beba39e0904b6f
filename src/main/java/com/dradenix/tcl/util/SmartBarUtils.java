/*
 * Detects a device bottom bar and hides the navigation bar through reflection. hasSmartBar first
 * calls a static hasSmartBar() on android.os.Build when one exists, and otherwise compares
 * Build.DEVICE. hideNavigationBar acts only when that check passes, and every reflection failure
 * is caught and logged.
 */
package com.dradenix.tcl.util;

import android.os.Build;
import android.view.View;

import com.dradenix.tcl.util.log.MojiLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SmartBarUtils {

	/**
	 * 隐藏底栏
	 */
	public static void hideNavigationBar(View currentView) {
		if (hasSmartBar()) {
			try {
				Method method = View.class.getMethod("setSystemUiVisibility",
						int.class);
				Field field = View.class
						.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				Object[] args = new Object[1];
				try {
					args[0] = field.get(null);
				} catch (Exception e) {
					MojiLog.verbose("SmartBarUtils", e);
				}
				method.invoke(currentView, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 是否有底栏
	 */
	public static boolean hasSmartBar() {
		try {
			// 新型号可用反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod(
					"hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {
			MojiLog.verbose("SmartBarUtils", e.getCause());
		}
		// This fallback runs only when the reflective call is absent or fails; one device name
		// counts as having the bar.
		if (Build.DEVICE.equals("mx2")) {
			return true;
		} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
			return false;
		} else {
			return false;
		}
	}
}
