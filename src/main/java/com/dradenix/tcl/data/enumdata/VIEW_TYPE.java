package com.dradenix.tcl.data.enumdata;

/**
 * The kinds of view are grouped by the Android types listed beside each constant.
 */
public enum VIEW_TYPE {
    ADAPTER_VIEW,//Spinner,Listview,Gridview,ViewFlipper,ViewPager 等
    VIEW_GROUP,//LinearLayout，RelativeLayout,FrameLayout等
    IMAGE_VIEW,//ImageView
}
