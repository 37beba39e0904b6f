/*
 * Nine anchor positions, each combining left, center or right with top, center or bottom.
 */
package com.dradenix.tcl.data.enumdata;

public enum ALIGN_TYPE {
	LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM, CENTER_TOP, CENTER, CENTER_BOTTOM, RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM
}
