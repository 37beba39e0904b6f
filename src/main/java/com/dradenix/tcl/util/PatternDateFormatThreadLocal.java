/*
 * Gives each thread its own SimpleDateFormat, built lazily from the pattern with the default
 * locale at creation time.
 */
package com.dradenix.tcl.util;

import java.text.SimpleDateFormat;

final class PatternDateFormatThreadLocal extends ThreadLocal {
    final String pattern;

    PatternDateFormatThreadLocal(String s1) {
        pattern = s1;
    }

    @Override
    protected Object initialValue() {
        return createFormat();
    }

    protected SimpleDateFormat createFormat() {
        return new SimpleDateFormat(pattern);
    }
}
