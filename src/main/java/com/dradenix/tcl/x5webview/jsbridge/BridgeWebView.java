package com.dradenix.tcl.x5webview.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带 js 桥的 WebView. 页面加载完时注入 assets 中的桥脚本; 页面的 yy:// 消息取回后交给注册的
 * BridgeHandler, 结果以 javascript:WebViewJavascriptBridge._handleMessageFromNative 回给页面.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    private final String tag = "BridgeWebView";

    public String bridgeScriptName = "WebViewJavascriptBridge.js";

    /**
     * Each entry is removed when its reply arrives, so a callback runs at most once.
     */
    Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    BridgeHandler defaultHandler = new DefaultHandler();
    /** 页面加载完之前要发给页面的消息, 页面加载完时发出并置为 null. */
    public List<Message> startupMessage = new ArrayList<>();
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
        // JavaScript must be on for the javascript: URLs used by every bridge call to run.
        getSettings().setJavaScriptEnabled(true);
    }

    /** 把桥脚本注入当前页面 (页面加载完时调用; 脚本自己防止重复注入). */
    public void loadBridgeScript() {
        String script = BridgeUtil.assetFile2Str(getContext(), bridgeScriptName);
        if (script != null) {
            loadUrl(BridgeUtil.JAVASCRIPT_STR + script);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            // A null handler is ignored, and registering an existing name replaces the earlier
            // handler.
            messageHandlers.put(handlerName, handler);
        }
    }

    public void addJsInterface(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    public void callJavascript(String jsUrl) {
        loadUrl(jsUrl);
    }

    void queueMessage(Message m) {
        // Messages pile up in order while startupMessage is non-null. Once it is set to null, each
        // message is sent at once.
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    public void dispatchMessage(Message m) {
        final String javascriptCommand = String.format(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA,
                BridgeUtil.escapeJsString(m.toJson()));
        // WebView.loadUrl has to run on the UI thread, so calls from other threads are posted to
        // it. The command string is built first and captured as final.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(javascriptCommand);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(javascriptCommand);
                }
            });
        }
    }

    /** 页面以 yy://return/<函数名>/<数据> 返回的数据, 交给该函数名的回调. */
    public void handlerReturnData(String url) {
        String functionName = BridgeUtil.getFunctionFromReturnUrl(url);
        // Uses remove rather than get, so a second reply with the same name finds no callback and
        // is dropped.
        CallBackFunction f = responseCallbacks.remove(functionName);
        if (f != null) {
            f.call(BridgeUtil.getDataFromReturnUrl(url));
        }
    }

    /** 页面通知有消息: 让页面把消息队列经 yy://return/_fetchQueue/ 送回. */
    public void flushMessageQueue() {
        // The callback must be stored before the fetch call, because the page's reply is looked up
        // under _fetchQueue. Storing it replaces any callback still waiting under that name.
        responseCallbacks.put(BridgeUtil.FETCH_QUEUE, new FlushMessageCallback(this));
        loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA);
    }
}
