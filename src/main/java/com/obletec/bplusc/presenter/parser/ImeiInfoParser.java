package com.obletec.bplusc.presenter.parser;

import android.content.Context;

import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.presenter.xml.ResponseData;

import java.io.FileInputStream;

/**
 * Reads the terminal id last registered for the user from an uploadTerminalInfo answer file:
 * Response.UploadTerminalInfoRsp.lastTerminalUniqueId; null when missing.
 */
public class ImeiInfoParser
{
    /**
     * Any failure to open or parse the file gives null, the same result as a missing element.
     */
    public static String parse(Context context, String path)
    {
        FileInputStream is = null;
        try
        {
            is = new FileInputStream(path);
            ResponseData doc = new ChapterViewHolder().parse(is, path);
            return doc == null ? null : doc.getValue("Response.UploadTerminalInfoRsp.lastTerminalUniqueId");
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            // Closing runs whether or not parsing succeeded. A close failure is only printed and
            // does not change the result.
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
