/*
 * Stand-in for the Tencent X5 browser SDK's com.tencent.smtt.sdk.WebChromeClient: an
 * android.webkit.WebChromeClient whose platform callbacks are handed on to the overloads that
 * take the X5 WebView and the X5 CustomViewCallback, which the app overrides. Only the callbacks
 * the app overrides.
 */
package com.tencent.smtt.sdk;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebChromeClient extends android.webkit.WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        onReceivedTitle((WebView) view, title);
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        onProgressChanged((WebView) view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, final android.webkit.WebChromeClient.CustomViewCallback callback) {
        onShowCustomView(view, new IX5WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                callback.onCustomViewHidden();
            }
        });
    }
}
