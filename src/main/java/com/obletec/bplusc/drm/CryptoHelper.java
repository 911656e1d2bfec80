package com.obletec.bplusc.drm;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The DRM ciphers. digest: the request/answer digests (lower-case hex MD5, as text bytes).
 * encrypt: derives the 16-byte content key cipher key from the registration code, app key and
 * user (MD5). decrypt: AES-CBC with PKCS5 padding, as the ticket payload is written.
 */
public class CryptoHelper
{
    private static CryptoHelper instance;

    /**
     * Created lazily, once. Synchronized so all threads share one instance.
     */
    public static synchronized CryptoHelper getInstance()
    {
        if (instance == null)
        {
            instance = new CryptoHelper();
        }
        return instance;
    }

    /**
     * Returns the 32 lower-case hex characters as bytes, not the 16 raw digest bytes. The & 0xff
     * makes a negative byte print as two digits, as in "f0".
     */
    public byte[] digest(byte[] data)
    {
        byte[] md5 = md5(data);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < md5.length; i++)
        {
            hex.append(String.format("%02x", md5[i] & 0xff));
        }
        return hex.toString().getBytes();
    }

    /**
     * Returns the raw 16-byte MD5, which is the size of an AES-128 key.
     */
    public byte[] encrypt(byte[] data)
    {
        return md5(data);
    }

    /**
     * iv must be 16 bytes, and key 16, 24 or 32 bytes. A wrong key or damaged data throws.
     */
    public byte[] decrypt(byte[] iv, byte[] key, byte[] data) throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] md5(byte[] data)
    {
        try
        {
            return MessageDigest.getInstance("MD5").digest(data);
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
