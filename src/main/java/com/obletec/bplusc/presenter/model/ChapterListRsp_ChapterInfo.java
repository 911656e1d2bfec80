package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.reader.ChapterEntry;

import java.io.Serializable;

/**
 * One row of a chapter list: a chapter (type 3, the ChapterInfo element of the answer) or a
 * title row built by the list itself (type 0 "latest", type 2 volume title).
 */
public class ChapterListRsp_ChapterInfo extends ChapterEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    String chapterId;
    String chapterName;
    String chapterSize;
    String fileSize;
    int feeType;
    int chapterIndex;
    /**
     * Never read from the element: false until setDownloaded is called.
     */
    boolean downloaded;

    /**
     * The type goes to ChapterEntry; chapterName starts as the title so title rows have a name
     * too.
     */
    public ChapterListRsp_ChapterInfo(int type, String title)
    {
        super(type, title);
        chapterName = title;
    }

    public String getChapterId()
    {
        return chapterId;
    }

    public String getId()
    {
        return chapterId;
    }

    public String getChapterName()
    {
        return chapterName;
    }

    public String getName()
    {
        return chapterName;
    }

    public String getChapterSize()
    {
        return chapterSize;
    }

    public String getFileSize()
    {
        return fileSize;
    }

    /** 0 for a free chapter. */
    public int getFeeType()
    {
        return feeType;
    }

    /**
     * Same value as getFeeType.
     */
    public int getFreeType()
    {
        return feeType;
    }

    public int getChapterIndex()
    {
        return chapterIndex;
    }

    public boolean isDownloaded()
    {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded)
    {
        this.downloaded = downloaded;
    }
}
