/*
 * Passes every bridge call's data string to sdk.handleDownload and never calls the callback, so
 * the page gets no reply.
 */
package com.dradenix.tcl.x5webview.jsbridge;

class BridgeCallHandler implements BridgeHandler {
    final MojiJsSdk sdk;

    BridgeCallHandler(MojiJsSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void handle(String data, CallBackFunction function) {
        sdk.handleDownload(data);
    }
}
