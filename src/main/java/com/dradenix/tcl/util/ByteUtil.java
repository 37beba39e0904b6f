/*
 * Joins a vector of byte arrays into a single array.
 */
package com.dradenix.tcl.util;

import java.util.Vector;

/**
 * 字节数组工具
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * All the parts joined in order into one array.
     */
    public static byte[] concat(Vector<byte[]> parts) {
        // Works in two passes: the first sums the lengths so the result is allocated once at its
        // exact size. An empty vector gives a zero-length array, and a null part throws.
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }
}
