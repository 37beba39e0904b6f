/*
 * A CallBackFunction made for a FlushMessageCallback, which it keeps in target; call takes the
 * data and returns without acting on it.
 */
package com.dradenix.tcl.x5webview.jsbridge;

final class NoResponseCallback implements CallBackFunction {
    NoResponseCallback(FlushMessageCallback target) {
        this.target = target;
    }

    @Override
    public void call(String data) {

    }

    final FlushMessageCallback target;
}
