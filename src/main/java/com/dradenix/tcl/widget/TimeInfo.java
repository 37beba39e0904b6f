/*
 * Empty class with no fields or methods.
 */
package com.dradenix.tcl.widget;

public class TimeInfo {
}
