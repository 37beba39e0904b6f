/*
 * Marker interface for widget updaters that declares no methods.
 */
package com.dradenix.tcl.widget;

public interface MJAppWidgetUpdater {

}
