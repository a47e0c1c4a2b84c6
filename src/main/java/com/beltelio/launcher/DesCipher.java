/*
 * Encrypts and decrypts strings with DES using a key built from a text password. encrypt turns the
 * message into charset bytes, enciphers them and Base64-encodes the result, and decrypt reverses
 * those steps. Both methods derive the key the same way, so text only round-trips with the same
 * secretKey. Every failure, from a short key to bad Base64 or padding, is caught and returned as
 * null.
 */
package com.beltelio.launcher;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    private String charset;
    private String algorithm;
    private int base64Flags;


    public DesCipher()
    {
        this.charset  = "UTF8";
        this.algorithm = "DES";
        this.base64Flags = Base64.DEFAULT;
    }

    public String decrypt(String secretKey, String encrypt)
    {
        if (secretKey == null || encrypt == null)
            return null;
        try {
            byte[] message = Base64.decode(encrypt, this.base64Flags);
            // DESKeySpec reads the first 8 key bytes and throws if there are fewer, so a key
            // shorter than 8 UTF-8 bytes makes this return null.
            DESKeySpec keySpec = new DESKeySpec(secretKey.getBytes(this.charset));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(this.algorithm);
            SecretKey key = keyFactory.generateSecret(keySpec);

            // With no mode or padding given, the provider's default DES transformation is used,
            // the same one encrypt gets.
            Cipher cipher = Cipher.getInstance(this.algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] plainText = cipher.doFinal(message);

            return new String(plainText);
        } catch (Exception some) {
            return null;
        }
    }

    public String encrypt(String secretKey, String message)
    {

        if (secretKey == null || message == null)
            return null;
        else{
            try
            {
                DESKeySpec keySpec = new DESKeySpec(secretKey.getBytes(charset));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
                SecretKey key = keyFactory.generateSecret(keySpec);

                byte[] clearText = message.getBytes(charset);

                Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(Cipher.ENCRYPT_MODE, key);

                String encrypted = Base64.encodeToString(cipher.doFinal(clearText), base64Flags);

                return encrypted;
            } catch (Exception some)  {
                return null;
            }
        }
    }
}
