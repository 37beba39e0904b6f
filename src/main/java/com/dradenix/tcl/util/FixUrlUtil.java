/*
 * Cleans up a link string from the server; null or empty input comes back unchanged.
 */
package com.dradenix.tcl.util;

/**
 * 修正服务器下发的链接：去掉首尾空白、还原转义的 &amp;，缺少协议时补上 http://
 */
public final class FixUrlUtil {

    private FixUrlUtil() {
    }

    public static String fixUrl(String url) {
        if (Util.isEmpty(url)) {
            return url;
        }
        String fixed = url.trim().replace("&amp;", "&");
        if (fixed.length() > 0 && !fixed.contains("://")) {
            fixed = "http://" + fixed;
        }
        return fixed;
    }
}
