/*
 * Gives a web page a JSON reply to its clear request after queuing CacheClearRunnable on the
 * WebView's thread.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** 供 js 清除网页缓存: 在 WebView 的线程上清缓存和 cookie, 再删缓存文件. */
public class MojiClearStorage {

    public static String clear(BridgeWebView webView, Context context) {
        JSONObject json = new JSONObject();
        try {
            boolean posted = webView.post(new CacheClearRunnable(webView, context));
            // post reports only whether the runnable was queued, so "success" comes back before
            // any clearing has run.
            json.put("code", posted ? 1 : 0);
            json.put("msg", posted ? "success" : "failed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
