/*
 * Handles taps on the day tabs of a DailyDetailActivity. The tapped tab's tagged children are
 * styled as selected, every other tab in titleLayout is dimmed, and the pager moves to the page
 * whose index equals the tapped view's id. It reads and writes the activity's dayList,
 * titleLayout, currentNdayView and viewPager fields directly, so those must be set before any
 * click arrives.
 */
package com.dradenix.tcl.activity.main;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.tcl.util.Util;

class DailyTabClickListener implements View.OnClickListener {
	final DailyDetailActivity activity;

	DailyTabClickListener(DailyDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// When Util.canClick returns false the tap is dropped before any tab is touched.
		boolean isStable = Util.canClick();
		if (!isStable) {
			return;
		}
		// The clicked view must be a RelativeLayout whose children carry the tags text, line, data
		// and nday. A missing tag gives null and a NullPointerException below.
		RelativeLayout currentLayout = (RelativeLayout) v;
		TextView currentTextView = (TextView) currentLayout
				.findViewWithTag("text");
		ImageView currentLineImageView = (ImageView) currentLayout
				.findViewWithTag("line");
		TextView currentDataTextView = (TextView) currentLayout
				.findViewWithTag("data");
		TextView currentNdayTextView = (TextView) currentLayout
				.findViewWithTag("nday");

		currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
		currentDataTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
		currentTextView.setTextColor(Color.WHITE); // 设置文字为白色
		currentDataTextView.setTextColor(Color.WHITE); // 设置日期文字为白色
		currentLineImageView.setVisibility(View.VISIBLE);
		currentNdayTextView.setVisibility(View.VISIBLE);

		activity.currentNdayView = currentNdayTextView; // 记下当前nday的Textview

		// The bound is dayList.size(), not the child count, so titleLayout must hold one child per
		// day in the same order. The tapped tab is skipped by identity.
		for (int i = 0; i < activity.dayList.size(); i++) {
			RelativeLayout ll = (RelativeLayout) activity.titleLayout
					.getChildAt(i);
			if (ll == currentLayout) {
				continue;
			}
			TextView textView = (TextView) ll.findViewWithTag("text");
			ImageView lineImageView = (ImageView) ll.findViewWithTag("line");
			TextView textDate = (TextView) ll.findViewWithTag("data");
			TextView textNday = (TextView) ll.findViewWithTag("nday");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
			// Integer.MAX_VALUE is 0x7FFFFFFF as an ARGB colour: alpha 0x7F over full white.
			textView.setTextColor(Integer.MAX_VALUE); // 设置文字为白色半透明

			textDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
			textDate.setTextColor(Integer.MAX_VALUE); // 设置日期文字为白色半透明
			lineImageView.setVisibility(View.INVISIBLE);
			textNday.setVisibility(View.GONE);
		}
		// 跳到指定页数
		activity.viewPager.setCurrentItem(v.getId(), true);
	}
	
}
