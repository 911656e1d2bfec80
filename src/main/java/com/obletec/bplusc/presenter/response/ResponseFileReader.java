package com.obletec.bplusc.presenter.response;

import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.presenter.xml.ResponseData;

import java.io.FileInputStream;

/**
 * Reads a cached answer file that asks the user to buy the content first (2016) into its
 * ContentProductInfo; null when the file is missing or holds none.
 */
public class ResponseFileReader
{
    /**
     * Open or parse failures give null. The stream is closed in every case, and the file is left
     * in place.
     */
    public static ContentProductInfo read(String path)
    {
        FileInputStream is = null;
        try
        {
            is = new FileInputStream(path);
            ResponseData doc = new ChapterViewHolder().parse(is, path);
            return ResponseParser.parseProductInfo(doc);
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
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
