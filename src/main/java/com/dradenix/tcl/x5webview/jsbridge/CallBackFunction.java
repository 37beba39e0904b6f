/*
 * Declares the single-method callback that carries one string result.
 */
package com.dradenix.tcl.x5webview.jsbridge;

/** 桥上的回调: 把一条结果交给等待它的一方. */
public interface CallBackFunction {

    void call(String data);

}
