package com.obletec.bplusc.httpservice.common;

import com.obletec.bplusc.httpservice.download.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * Keeps credentials encrypted in the app's private file "secure_storage", one encrypted value a
 * line, the key being the MD5 of the given key bytes.
 */
public class SecureStorage
{
    public static boolean save(String value, byte[] key)
    {
        if (value == null || key == null || HttpUtils.getContext() == null)
        {
            return false;
        }
        FileOutputStream out = null;
        try
        {
            String line = CryptoUtils.encrypt(value, MessageDigest.getInstance("MD5").digest(key));
            File file = new File(HttpUtils.getContext().getFilesDir(), "secure_storage");
            // Opened in append mode, so every save adds a line and earlier lines stay in the file.
            out = new FileOutputStream(file, true);
            out.write((line + "\n").getBytes("UTF-8"));
            return true;
        }
        catch (Exception e)
        {
            // Any failure, including a missing MD5 provider, is only logged and answers false.
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Closed even when writing failed; a close error is logged and does not change the
            // result.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
