/*
 * Sends a handler's answer back to the page. call wraps the data in a Message whose response id is
 * the request's callbackId and queues it on the owning FlushMessageCallback's webView.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.util.Log;

class ResponseCallback implements CallBackFunction {
    final FlushMessageCallback owner;
    final String callbackId;

    ResponseCallback(FlushMessageCallback paramFlushMessageCallback, String paramString) {
        this.owner = paramFlushMessageCallback;
        this.callbackId = paramString;
    }

    @Override
    public void call(String paramString) {
        Log.i("BridgeWebView", "responseFunction " + paramString);
        Message localMessage = new Message();
        localMessage.setResponseId(this.callbackId);
        localMessage.setResponseData(paramString);
        this.owner.webView.queueMessage(localMessage);
    }
}
