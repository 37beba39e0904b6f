/*
 * Answers every message with a fixed JSON reply whose code is 0. With a null callback, nothing is
 * sent back.
 */
package com.dradenix.tcl.x5webview.jsbridge;

/** 处理没有指明 handlerName 的消息: 没有对应的处理, 告诉页面. */
public class DefaultHandler implements BridgeHandler {

    String TAG = "DefaultHandler";

    @Override
    public void handle(String data, CallBackFunction function) {
        if (function != null) {
            function.call("{\"code\":0,\"msg\":\"没有对应的处理\"}");
        }
    }

}
