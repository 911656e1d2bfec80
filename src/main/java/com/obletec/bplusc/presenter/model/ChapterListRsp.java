package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of a content's chapter list, read from a GetChapterListRsp element:
 * totalRecordCount, downloadRecordCount, bigLogo, LastestChapter{chapterId, volumnName,
 * chapterName, chapterSize, updateTime}, Bookmark{chapterId, chapterName, offset} and
 * VolumnInfoList.VolumnInfo{volumnName, ChapterInfoList.ChapterInfo{chapterID, chapterName, type,
 * feeType, chapterSize, fileSize, chapterIndex}}.
 */
public class ChapterListRsp implements Serializable
{
    private static final long serialVersionUID = 1L;

    int totalRecordCount;
    int downloadRecordCount;
    String bigLogo;
    ChapterListRsp_LastestChapter lastestChapter;
    ChapterListRsp_Bookmark bookmark;
    /**
     * Final and never null; it stays empty when the answer has no VolumnInfoList.
     */
    final ArrayList<ChapterListRsp_VolumnInfo> volumns = new ArrayList<ChapterListRsp_VolumnInfo>();

    public ChapterListRsp(ResponseNode rsp)
    {
        totalRecordCount = toInt(rsp.getChildValue("totalRecordCount"));
        downloadRecordCount = toInt(rsp.getChildValue("downloadRecordCount"));
        bigLogo = rsp.getChildValue("bigLogo");
        ArrayList<ResponseNode> latest = rsp.getChildren("LastestChapter");
        if (latest != null)
        {
            // Only the first LastestChapter element is read; any others are ignored.
            ResponseNode node = latest.get(0);
            lastestChapter = new ChapterListRsp_LastestChapter(node.getChildValue("chapterName"));
            lastestChapter.chapterId = node.getChildValue("chapterId");
            lastestChapter.volumnName = node.getChildValue("volumnName");
            lastestChapter.chapterSize = node.getChildValue("chapterSize");
            lastestChapter.updateTime = node.getChildValue("updateTime");
            // Both prefixes are the volume name, so they are null when volumnName is absent.
            lastestChapter.prefix = lastestChapter.volumnName;
            lastestChapter.namePrefix = lastestChapter.volumnName;
        }
        ArrayList<ResponseNode> marks = rsp.getChildren("Bookmark");
        if (marks != null)
        {
            bookmark = new ChapterListRsp_Bookmark();
            bookmark.chapterId = marks.get(0).getChildValue("chapterId");
            bookmark.chapterName = marks.get(0).getChildValue("chapterName");
            // A missing or non-numeric offset becomes 0 through toInt.
            bookmark.offset = toInt(marks.get(0).getChildValue("offset"));
        }
        ArrayList<ResponseNode> volumnNodes = rsp.getChildren("VolumnInfoList.VolumnInfo");
        if (volumnNodes != null)
        {
            for (ResponseNode volumnNode : volumnNodes)
            {
                ChapterListRsp_VolumnInfo volumn = new ChapterListRsp_VolumnInfo();
                volumn.volumnName = volumnNode.getChildValue("volumnName");
                ArrayList<ResponseNode> chapterNodes = volumnNode.getChildren("ChapterInfoList.ChapterInfo");
                if (chapterNodes != null)
                {
                    for (ResponseNode chapterNode : chapterNodes)
                    {
                        String type = chapterNode.getChildValue("type");
                        // A missing type counts as 3, a chapter row; a present but non-numeric
                        // type becomes 0 through toInt.
                        ChapterListRsp_ChapterInfo chapter = new ChapterListRsp_ChapterInfo(
                                type == null ? 3 : toInt(type), chapterNode.getChildValue("chapterName"));
                        // The element is spelled "chapterID" here, but "chapterId" under
                        // LastestChapter and Bookmark.
                        chapter.chapterId = chapterNode.getChildValue("chapterID");
                        chapter.feeType = toInt(chapterNode.getChildValue("feeType"));
                        chapter.chapterSize = chapterNode.getChildValue("chapterSize");
                        chapter.fileSize = chapterNode.getChildValue("fileSize");
                        chapter.chapterIndex = toInt(chapterNode.getChildValue("chapterIndex"));
                        volumn.chapters.add(chapter);
                    }
                }
                volumns.add(volumn);
            }
        }
    }

    /**
     * Trims, then parses; null, blank, non-numeric or out-of-int-range text gives 0. For example "
     * 12 " gives 12 and "12a" gives 0.
     */
    static int toInt(String value)
    {
        try
        {
            return value == null ? 0 : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public int getTotalRecordCount()
    {
        return totalRecordCount;
    }

    public int getTotalCount()
    {
        return totalRecordCount;
    }

    public int getDownloadRecordCount()
    {
        return downloadRecordCount;
    }

    public String getBigLogo()
    {
        return bigLogo;
    }

    public ChapterListRsp_LastestChapter getLastestChapter()
    {
        return lastestChapter;
    }

    public ChapterListRsp_LastestChapter getLatestChapter()
    {
        return lastestChapter;
    }

    public ChapterListRsp_Bookmark getBookmark()
    {
        return bookmark;
    }

    /**
     * Returns the list itself, not a copy, so clear() also empties what callers already hold.
     */
    public ArrayList<ChapterListRsp_VolumnInfo> getVolumnInfoList()
    {
        return volumns;
    }

    public ArrayList<ChapterListRsp_VolumnInfo> getVolumeInfoList()
    {
        return volumns;
    }

    public ArrayList<ChapterListRsp_VolumnInfo> getVolumeList()
    {
        return volumns;
    }

    /**
     * Counts and bigLogo are kept; only the volumes, latest chapter and bookmark are dropped.
     */
    public void clear()
    {
        volumns.clear();
        lastestChapter = null;
        bookmark = null;
    }

    public void release()
    {
        // Release does exactly what clear does.
        clear();
    }
}
