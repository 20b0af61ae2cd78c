/*
 * Decrypts Base64 text that was RSA-encrypted block by block. The key is parsed from Base64 X.509
 * DER and the data is decoded and cut into modulus-sized blocks. Each block is decrypted with its
 * PKCS#1 padding removed, and the joined bytes are read as UTF-8. Any failure, from a malformed
 * key to a bad block, becomes one IllegalStateException.
 */
package com.syrerix.videobilibiliplayer.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Opens the backend's "data": Base64 of RSA blocks that the backend encrypted with its private key.
 */
public class RSAUtils {

    /** The backend's public key; the system property rsa.publicKey replaces it (a setting, like its address). */
    public static final String PUBLIC_KEY = System.getProperty("rsa.publicKey",
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyJn4YYj+Ng/xjOPvGrt3MVLZ+xk3yjqBUu5U5tO1xC1Q/Wae8gWpIC3ipS9UVMCNUOKm2GHdQFI1EXaAu0bRQhBb4aE5IdXrT9Xoo4Zeuv/ut9UvKEpjBB7Geiy6OvAoA0ROBRLA9/j9W8jZraWiirXRAxI7ZyqgZSr5lHgJWdwIDAQAB");

    public static String decryptByPublicKey(String data, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
            // A 1024-bit modulus gives 128-byte blocks, so 256 encrypted bytes take two doFinal
            // calls.
            int block = ((RSAPublicKey) key).getModulus().bitLength() / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < encrypted.length; i += block) {
                // Each doFinal works on one block alone, and a short trailing block is passed with
                // its real length.
                out.write(cipher.doFinal(encrypted, i, Math.min(block, encrypted.length - i)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("data cannot be decrypted", e);
        }
    }
}
