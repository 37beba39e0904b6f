/*
 * Stand-in for the Tencent X5 browser SDK's com.tencent.smtt.sdk.WebViewClient: an
 * android.webkit.WebViewClient whose platform callbacks are handed on to the overloads that take
 * the X5 WebView (com.tencent.smtt.sdk.WebView), which the app overrides. Only the callbacks the
 * app overrides.
 */
package com.tencent.smtt.sdk;

public class WebViewClient extends android.webkit.WebViewClient {

    public void onPageFinished(WebView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        onPageFinished((WebView) view, url);
    }

    /** The platform's WebResourceRequest variant hands on to this one. */
    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return shouldOverrideUrlLoading((WebView) view, url);
    }
}
