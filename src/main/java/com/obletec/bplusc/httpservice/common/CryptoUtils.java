package com.obletec.bplusc.httpservice.common;

import android.util.Base64;

import com.obletec.bplusc.util.AppConfig;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) for the login secrets, as Base64 text: the password sent to the
 * portal is encrypted with a key the caller derives; stored and server tokens are decrypted
 * with the app's local key, the MD5 of AppConfig.getAppKey().
 */
public class CryptoUtils
{
    /**
     * The key must be 16, 24 or 32 bytes, or init throws. Unlike decrypt, failures are thrown, not
     * returned as null.
     */
    public static String encrypt(String plainText, byte[] key) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        // NO_WRAP keeps the text on one line; decrypt expects the same form.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /** Decrypts a value encrypted with the local key; null when it cannot be decrypted. */
    public static String decrypt(String cipherText)
    {
        if (cipherText == null)
        {
            return null;
        }
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(localKey(), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(plain, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, such as a wrong key, bad padding or bad Base64, gives null.
            return null;
        }
    }

    static byte[] localKey() throws Exception
    {
        // MD5 gives 16 bytes, which makes this an AES-128 key.
        return MessageDigest.getInstance("MD5").digest(AppConfig.getAppKey().getBytes("UTF-8"));
    }
}
