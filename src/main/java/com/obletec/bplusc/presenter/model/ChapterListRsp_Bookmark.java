package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/** The user's bookmark in a content, as shown on its chapter list. */
public class ChapterListRsp_Bookmark implements Serializable
{
    private static final long serialVersionUID = 1L;

    String chapterId;
    String chapterName;
    /**
     * Set to 0 by ChapterListRsp when the offset element is missing or not a number.
     */
    int offset;

    public void setChapterId(String chapterId)
    {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName)
    {
        this.chapterName = chapterName;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * Only the names are dropped; the offset keeps its value.
     */
    public void release()
    {
        chapterId = null;
        chapterName = null;
    }
}
