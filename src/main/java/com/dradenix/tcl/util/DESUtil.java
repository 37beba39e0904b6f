/*
 * Turns a UTF-8 string into Base64 DES ciphertext, building a fresh key and cipher on every call.
 */
package com.dradenix.tcl.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密 (DES/ECB/PKCS5Padding, 结果为 Base64 文本), 用于 js 桥上要求加密的返回值.
 */
public class DESUtil {
    /** 与网页约定的 8 字节密钥. */
    private static final String KEY = "dradenix";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** null 原样返回. */
    public static String encrypt(String data) {
        if (data == null) {
            return null;
        }
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(KEY.getBytes(UTF_8))));
            // Padding fills the input to whole 8-byte blocks: 5 UTF-8 bytes give 8 cipher bytes
            // and 12 Base64 characters, and 8 bytes give 16 and 24. NO_WRAP keeps the text on one
            // line.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // The failure is wrapped in an unchecked exception, so callers need no catch.
            throw new IllegalStateException("DES encrypt failed", e);
        }
    }
}
