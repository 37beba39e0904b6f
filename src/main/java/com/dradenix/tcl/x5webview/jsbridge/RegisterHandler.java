/*
 * A bridge handler made with the MojiJsSdk it serves, which it keeps in the final sdk field.
 */
package com.dradenix.tcl.x5webview.jsbridge;

class RegisterHandler implements BridgeHandler {
    RegisterHandler(MojiJsSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void handle(String data, CallBackFunction function) {

    }

    final MojiJsSdk sdk;
}
