package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

/** Reads the ChapterInfo element of an answer into a ChapterInfoRsp (null when there is none). */
public class ChapterInfoCache
{
    /**
     * Shared instance; it holds no fields, so concurrent parses do not affect each other.
     */
    private static final ChapterInfoCache instance = new ChapterInfoCache();

    public static ChapterInfoCache getInstance()
    {
        return instance;
    }

    public ChapterInfoRsp parse(ResponseData doc)
    {
        if (doc == null || doc.getRoot() == null)
        {
            return null;
        }
        // Only the first ChapterInfo that findFirst returns from the root is read.
        ResponseNode node = doc.getRoot().findFirst("ChapterInfo");
        return node == null ? null : new ChapterInfoRsp(node);
    }

    public ChapterInfoRsp getChapterInfo(ResponseData doc)
    {
        // Only delegates to parse; every call reads the given document anew.
        return parse(doc);
    }
}
