/*
 * Stand-in for the Tencent X5 browser SDK's com.tencent.smtt.sdk.WebView (not served by any registry
 * here): the platform android.webkit.WebView does the work. Only the members the app calls:
 * the constructors BridgeWebView uses, and a(boolean), which CacheClearRunnable calls to clear
 * the page cache.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Clears the resource cache; true also clears the files on disk. */
    public void a(boolean includeDiskFiles) {
        clearCache(includeDiskFiles);
    }
}
