/*
 * Declares the single-method contract that BridgeWebView stores per handler name.
 */
package com.dradenix.tcl.x5webview.jsbridge;

/** 处理页面通过桥发来的一条消息, 结果经 function 回给页面. */
public interface BridgeHandler {

    void handle(String data, CallBackFunction function);

}
