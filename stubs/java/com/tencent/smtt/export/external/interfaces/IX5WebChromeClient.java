/*
 * Stand-in for the Tencent X5 browser SDK's
 * com.tencent.smtt.export.external.interfaces.IX5WebChromeClient: only its nested
 * CustomViewCallback, which the stand-in WebChromeClient makes from the platform's
 * android.webkit.WebChromeClient.CustomViewCallback.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
