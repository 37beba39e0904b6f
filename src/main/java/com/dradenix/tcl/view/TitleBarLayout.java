/*
 * A RelativeLayout that adds the status bar height to its height measure spec before measuring,
 * when Gl reports MIUI V6 or Util reports translucent status bar support. The height is cached in
 * Gl; when the cache holds 0 it is read by reflection from the platform's internal dimen class and
 * stored back.
 */
package com.dradenix.tcl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.Util;

import java.lang.reflect.Field;

public class TitleBarLayout extends RelativeLayout {

	public TitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBarLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			//透明状态栏时，高度加上状态栏的高度
			if (Gl.isMiuiV6() || Util.isTranslucentStatusBarSupported()) {
				int statusBarHeight = Gl.getStatusBarHeightTransparent();
				if (statusBarHeight == 0) {
					try {
						Class<?> c = Class.forName("com.android.internal.R$dimen");
						Object obj = c.newInstance();
						Field field = c.getField("status_bar_height");
						int x = Integer.parseInt(field.get(obj).toString());
						statusBarHeight = getResources().getDimensionPixelSize(x);
						Gl.setStatusBarHeightTransparent(statusBarHeight);
					} catch (Exception e) {
						// On failure the height stays 0, so nothing is added and the lookup is
						// retried on the next measure.
						e.printStackTrace();
					}
				}
				heightMeasureSpec = heightMeasureSpec + statusBarHeight;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached even when anything above throws, so the layout is still measured.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
