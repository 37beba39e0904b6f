package com.dradenix.tcl.util.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    private final String tag = "BridgeWebView";

    public String bridgeScriptName = "WebViewJavascriptBridge.js";

    Map<String, CallBackFunction> callbacks = new HashMap<>();
    Map<String, BridgeHandler> handlers = new HashMap<>();
    BridgeHandler defaultHandler = new DefaultHandler();
    public List<Message> messages = new ArrayList<>();
    long uniqueId = 0;

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    }

}
