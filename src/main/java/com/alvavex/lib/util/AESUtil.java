/*
 * Encrypts text to a Base64 string and back with AES in CBC mode, using the same constant key and
 * IV in both directions, so decrypt() reverses the output of encrypt().
 */
package com.alvavex.lib.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding加解密，密文为Base64字符串
 */
public class AESUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "aLvAvExReAdEr#16".getBytes(UTF8);
    private static final byte[] IV = "0102030405060708".getBytes(UTF8);

    public static String encrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        // Text is encoded as UTF-8 before encryption; NO_WRAP keeps the Base64 output on one line.
        byte[] encrypted = cipher.doFinal(content.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        // Whitespace around the input is trimmed before decoding; input that isn't valid Base64,
        // or isn't a whole padded cipher text, makes the call throw.
        byte[] decrypted = cipher.doFinal(Base64.decode(content.trim(), Base64.DEFAULT));
        return new String(decrypted, UTF8);
    }
}
