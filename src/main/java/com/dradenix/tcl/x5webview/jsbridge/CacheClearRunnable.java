/*
 * Runnable that calls a(true) on the stored WebView, then b and c on the shared CookieManager
 * instance, and finally starts an AsyncWebClearCacheTask with the stored context.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.content.Context;

import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.util.task.AsyncWebClearCacheTask;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

final class CacheClearRunnable implements Runnable {
    CacheClearRunnable(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    @Override
    public void run() {
        // This call is outside the try block, so an exception from it ends run before the cookie
        // steps.
        webView.a(true);
        try {
            CookieManager instance = CookieManager.getInstance();
            instance.b();
            instance.c();
            new AsyncWebClearCacheTask(context).execute2(new Void[0]);
        } catch (Exception e) {
            MojiLog.debug("LQDEBUG", e.getMessage());
        }

    }

    final WebView webView;
    final Context context;


}
