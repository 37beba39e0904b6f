/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.dradenix.tcl.x5webview.jsbridge;

public interface WebViewJavascriptBridge {
}
