/*
 * Holds the string constants of the page bridge protocol. Its helpers let BridgeWebView parse
 * replies from the page, build javascript: commands and load the bridge script from assets.
 */
package com.dradenix.tcl.x5webview.jsbridge;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 桥的约定: 页面以 yy:// 链接通知有消息 (yy://__QUEUE_MESSAGE__/), 以 yy://return/<函数名>/<数据>
 * 返回数据; Java 以 javascript: 链接调用页面的 WebViewJavascriptBridge.
 */
public class BridgeUtil {

    static final String YY_OVERRIDE_SCHEMA = "yy://";
    static final String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    static final String SPLIT_MARK = "/";
    static final String FETCH_QUEUE = "_fetchQueue";
    static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";
    /**
     * The %s sits inside single quotes, so the text put there must first go through
     * escapeJsString.
     */
    static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";
    static final String JAVASCRIPT_STR = "javascript:";

    /** yy://return/_fetchQueue/[{...}] 取出 _fetchQueue */
    static String getFunctionFromReturnUrl(String url) {
        String temp = url.replace(YY_RETURN_DATA, "");
        int index = temp.indexOf(SPLIT_MARK);
        return index < 0 ? temp : temp.substring(0, index);
    }

    /** yy://return/_fetchQueue/[{...}] 取出 [{...}] */
    static String getDataFromReturnUrl(String url) {
        String temp = url.replace(YY_RETURN_DATA, "");
        int index = temp.indexOf(SPLIT_MARK);
        return index < 0 ? null : temp.substring(index + 1);
    }

    /** 把 JSON 文本写成 js 单引号字符串的内容. % 也转义, 以免链接解码改动它. */
    static String escapeJsString(String str) {
        StringBuilder sb = new StringBuilder(str.length() + 16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\\\");
                break;
            // Example: it's becomes it\'s, so the quote cannot end the literal opened by
            // JS_HANDLE_MESSAGE_FROM_JAVA.
            case '\'':
                sb.append("\\'");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '%':
                sb.append("\\x25");
                break;
            // U+2028 and U+2029 count as line terminators inside older JavaScript string literals,
            // so they are written as escapes.
            case '\u2028':
                sb.append("\\u2028");
                break;
            case '\u2029':
                sb.append("\\u2029");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 读出 assets 中的脚本, 去掉整行注释, 各行以空格连成一行 (javascript: 链接里换行会被去掉).
     */
    static String assetFile2Str(Context c, String urlStr) {
        InputStream in = null;
        try {
            in = c.getAssets().open(urlStr);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Only lines starting with // are removed. Since all lines are joined into one, a
                // // comment after code on the same line would hide the rest of the script.
                if (line.length() > 0 && !line.startsWith("//")) {
                    sb.append(line).append(' ');
                }
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the asset cannot be read, in which case loadBridgeScript injects nothing.
        return null;
    }
}
