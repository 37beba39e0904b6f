/*
 * Per-thread SimpleDateFormat holder: each thread gets its own formatter for the stored pattern
 * and locale, created on its first get, since SimpleDateFormat is not thread-safe.
 */
package com.dradenix.tcl.util;

import java.text.SimpleDateFormat;

final class LocaleDateFormatThreadLocal extends ThreadLocal {
    final String pattern;
    final java.util.Locale locale;

    LocaleDateFormatThreadLocal(String s, java.util.Locale locale1) {
        pattern = s;
        locale = locale1;
    }

    @Override
    protected Object initialValue() {
        return createFormat();
    }

    protected SimpleDateFormat createFormat() {
        return new SimpleDateFormat(pattern, locale);
    }
}
