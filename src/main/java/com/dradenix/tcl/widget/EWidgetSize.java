package com.dradenix.tcl.widget;

/*
 * 窗口小部件的尺寸
 */

public enum EWidgetSize {
	// 4*1的大小的小部件
	ST_4x1,
	// 未知尺寸
	ST_UNKNOWN,
}
