/*
 * Declares WebKeys, a public class that has no fields or methods.
 */
package com.dradenix.tcl.x5webview;

public class WebKeys {
}
