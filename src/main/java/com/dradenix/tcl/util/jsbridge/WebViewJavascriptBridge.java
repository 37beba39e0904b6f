/*
 * Declares an empty interface with no methods or constants.
 */
package com.dradenix.tcl.util.jsbridge;

public interface WebViewJavascriptBridge {

}
