package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.xml.ChapterViewHolder;

import java.io.ByteArrayInputStream;

/** Reads a cached chapter (the chapter answer XML as saved) back into a ChapterInfo2Rsp; null if unreadable. */
public class ChapterInfoParser2
{
    public static ChapterInfo2Rsp parse(byte[] bytes)
    {
        try
        {
            // A null array makes ByteArrayInputStream throw; that and any parse failure give null.
            return new ChapterInfo2Parser(new ChapterViewHolder().parse(
                    new ByteArrayInputStream(bytes), null)).parse();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
