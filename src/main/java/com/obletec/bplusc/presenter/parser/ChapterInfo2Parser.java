package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

/** Reads the chapter of an answer: its first ChapterInfo2 element (null when there is none). */
public class ChapterInfo2Parser
{
    private final ResponseData doc;

    public ChapterInfo2Parser(ResponseData doc)
    {
        this.doc = doc;
    }

    public ChapterInfo2Rsp parse()
    {
        // Only the first ChapterInfo2 that findFirst returns from the root is read. A null
        // document or root gives null.
        ResponseNode node = doc == null || doc.getRoot() == null ? null
                : doc.getRoot().findFirst("ChapterInfo2");
        return node == null ? null : new ChapterInfo2Rsp(node);
    }
}
