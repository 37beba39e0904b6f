package com.dradenix.tcl.x5webview.jsbridge;

final class ResponseCallback2 implements CallBackFunction {
    ResponseCallback2(FlushMessageCallback target) {
        this.target = target;
    }

    @Override
    public void call(String data) {

    }

    final FlushMessageCallback target;
}
