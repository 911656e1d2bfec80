package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.reader.ChapterEntry;

import java.io.Serializable;

/** The latest chapter of a serial (a type 1 row of the chapter list). */
public class ChapterListRsp_LastestChapter extends ChapterEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String chapterId;
    public String chapterName;
    public String chapterSize;
    public String volumnName;
    public String updateTime;
    /** Shown before the title: the volume name, or null. */
    public String prefix;
    /**
     * ChapterListRsp sets this to the same volume name as prefix.
     */
    public String namePrefix;
    public String title;

    /**
     * Always a type 1 entry; title and chapterName both start as the given name.
     */
    public ChapterListRsp_LastestChapter(String chapterName)
    {
        super(1, chapterName);
        this.chapterName = chapterName;
        this.title = chapterName;
    }

    public String getId()
    {
        return chapterId;
    }
}
