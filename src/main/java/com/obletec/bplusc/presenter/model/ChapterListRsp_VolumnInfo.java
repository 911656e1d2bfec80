package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A volume of a chapter list: its name and its chapters. */
public class ChapterListRsp_VolumnInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    String volumnName;
    /**
     * Final and never null; both getters return this list itself, not a copy.
     */
    final ArrayList<ChapterListRsp_ChapterInfo> chapters = new ArrayList<ChapterListRsp_ChapterInfo>();

    public String getVolumnName()
    {
        return volumnName;
    }

    /**
     * Same value as getVolumnName.
     */
    public String getVolumeName()
    {
        return volumnName;
    }

    public ArrayList<ChapterListRsp_ChapterInfo> getChapterInfoList()
    {
        return chapters;
    }

    public ArrayList<ChapterListRsp_ChapterInfo> getChapterList()
    {
        return chapters;
    }
}
