/*
 * Encrypts text to Base64 and decrypts Base64 back to text with one RSA key, built from the
 * embedded Base64 X.509 string. Both directions go through crypt, which rebuilds the key on each
 * call, cuts the input into blocks, runs each block through doFinal of one initialised
 * RSA/ECB/PKCS1Padding cipher, and joins the results.
 */
package com.valvobex.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 与服务器通讯的RSA加解密，公钥加密请求，公钥解密服务器用私钥加密的响应
 */
public class RsaUtil {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5tkKqDvRz1IZSfRr3yIn255wjFLWU27c4kPgwUUK5ixacQs0U6VFnJUDgz60QF+Lwh6fuqtWrJtnsaG9wlzzvwGMjEXLYfomPsHZEsnwY7xbUOJOwZCjlPAFIWXHKvGNdtL7eKmdugsfi0xHVSJ69Kq1OGUC4ivAmLfnpI127GQIDAQAB";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int ENCRYPT_BLOCK = 117;
    private static final int DECRYPT_BLOCK = 128;

    public static String rsaEncrypt(String text) {
        byte[] data = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), ENCRYPT_BLOCK);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String rsaDecrypt(String text) {
        byte[] data = crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP), DECRYPT_BLOCK);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Input is cut into block-sized chunks. For example, 300 UTF-8 bytes encrypt as chunks of 117,
     * 117 and 66, while ciphertext is read in 128-byte chunks. Empty input skips the loop and
     * yields an empty result. Any failure, including a key or padding error, is rethrown as
     * IllegalStateException.
     */
    private static byte[] crypt(int mode, byte[] data, int block) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("RSA failed", e);
        }
    }
}
