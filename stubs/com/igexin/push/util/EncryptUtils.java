/*
 * Stand-in for the Getui push SDK's EncryptUtils, which isn't served: AES with a fixed key, so
 * the values the store keeps through it are not plain text.
 */
package com.igexin.push.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
    private static final SecretKeySpec KEY = new SecretKeySpec("push-stand-in-16".getBytes(), "AES");

    public static byte[] getBytesEncrypted(byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, data);
    }

    // Read back by util.f.c() for the kept client id.
    public static byte[] getBytesDecrypted(byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
