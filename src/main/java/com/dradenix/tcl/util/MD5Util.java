/*
 * Computes MD5 digests as hex strings. md5 hashes the UTF-8 bytes of a string and returns
 * uppercase hex, while fileMd5 streams a file and returns lowercase hex built from HEX_DIGITS, so
 * the same bytes give strings that differ only in case.
 */
package com.dradenix.tcl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 摘要计算 (RFC1321)工具类。
 */
public class MD5Util {
    protected static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(String input) {
        byte[] digest = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input.getBytes(Charset.forName("UTF-8")));
            digest = messageDigest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toUpperHex(digest);
    }

    /**
     * 将字节数组转换为十六进制的大写字符串表示形式。
     *
     * @param input 要转换的字节数组
     * @return 转换后的字符串
     */
    private static String toUpperHex(byte[] input) {
        StringBuffer buf = new StringBuffer("");
        for (int offset = 0; offset < input.length; offset++) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes 255 and prints as
            // "ff". A single hex digit gets a leading zero, so 10 prints as "0a". The whole string
            // is uppercased at the end.
            int i = input[offset] & 0x0FF;
            String str = Integer.toHexString(i);
            if (str.length() == 1) {
                buf.append("0" + Integer.toHexString(i));
            } else {
                buf.append(Integer.toHexString(i));
            }
        }
        return buf.toString().toUpperCase();
    }

    /**
     * Reads in 8192-byte chunks, so the file is never held in memory all at once. Returns null if
     * opening, reading or hashing fails, and closes the stream whenever it was opened.
     */
    public static String fileMd5(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] bytes = new byte[8192];
            int byteCount;
            while ((byteCount = in.read(bytes)) != -1) {
                digester.update(bytes, 0, byteCount);
            }
            value = bytesToHex(digester.digest());
        } catch (Exception e) {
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
        return value;
    }

    private static String bytesToHex(byte[] bytes) {
        return encodeHex(bytes, 0, bytes.length);
    }

    private static String encodeHex(byte[] bytes, int offset, int len) {
        StringBuffer buffer = new StringBuffer(len * 2);
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            appendHex(bytes[i], buffer);
        }
        return buffer.toString();
    }

    private static void appendHex(byte b, StringBuffer buffer) {
        // Takes the high nibble from (b & 0xf0) >> 4 and the low nibble from b & 0xf. For b = -1
        // both are 15, which gives "ff".
        char h = HEX_DIGITS[(b & 0xf0) >> 4];
        char l = HEX_DIGITS[b & 0xf];
        buffer.append(h);
        buffer.append(l);
    }
}
