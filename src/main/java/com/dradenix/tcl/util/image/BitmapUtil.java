/*
 * Declares a public class in the image package with no members.
 */
package com.dradenix.tcl.util.image;

public class BitmapUtil {

}
