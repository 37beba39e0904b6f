/*
 * Answers the page's clearStorage call. With "clearStorage" in the permission list, it runs
 * MojiClearStorage.clear on the bound BridgeWebView with the application context and returns that
 * result. Otherwise it returns the preset result JSON.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import com.dradenix.tcl.Gl;

import java.util.List;

import org.json.JSONObject;

class ClearStorageHandler implements BridgeHandler {
    final MojiJsSdk sdk;
    final List permissions;
    final BridgeWebView webView;
    final JSONObject result;

    ClearStorageHandler(MojiJsSdk sdk, List permissions, BridgeWebView webView, JSONObject result) {
        this.sdk = sdk;
        this.permissions = permissions;
        this.webView = webView;
        this.result = result;
    }

    @Override
    public void handle(String data, CallBackFunction function) {
        // The incoming data string is ignored in both branches.
        if (permissions.contains("clearStorage")) {
            String clearStorageResult = MojiClearStorage.clear(webView, Gl.getAppContext());
            function.call(clearStorageResult);
            return;
        }
        function.call(result.toString());
    }
}
