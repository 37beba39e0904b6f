/*
 * Wraps a URL in a StringBuilder so that fixed placeholder text can be swapped for values. Calls
 * to replaceParam can be chained, and build then returns the finished string.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.util.log.MojiLog;

/**
 * 用于一些url的拼接。有一些url是变的，但是固定一部分，可以使用这个，方便扩展
 */
public class UrlBuilder {

    private StringBuilder builder;
    private int queryIndex;
    private final boolean encoded;

    /**
     * 对urlString不做编码原样传递
     */
    public UrlBuilder(String urlString) {
        builder = new StringBuilder(urlString);
        encoded = false;
        queryIndex = builder.indexOf("?");
    }

    /**
     * Replaces only the first literal occurrence of key with value, without encoding it. For
     * example, "a?c={city}" with "{city}" and "x" becomes "a?c=x". A missing key is logged and
     * leaves the URL unchanged.
     */
    public UrlBuilder replaceParam(String key, String value) {
        int index = builder.indexOf(key);
        if (-1 != index) {
            int length = key.length();
            builder.replace(index, index + length, value);
        } else {
            MojiLog.debug("UrlBuilder", "can't find " + key + " in: " + builder.toString());
        }
        return this;
    }

    public String build() {
        return builder.toString();
    }
}
