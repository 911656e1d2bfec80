package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.io.Serializable;

/**
 * Information about one chapter (a ChapterInfo element): id, name, size, download address and
 * key, the content name, the query it was reached by and the four description lines.
 */
public class ChapterInfoRsp implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All values are final and read once from the element; there are no setters.
     */
    private final String chapterId;
    private final String chapterName;
    private final String name;
    private final String size;
    private final String formatSize;
    private final String downloadUrl;
    private final String key;
    private final String query;
    private final String desc1;
    private final String desc2;
    private final String desc3;
    private final String desc4;

    public ChapterInfoRsp(ResponseNode node)
    {
        // The element is spelled "chapterID", with a capital ID, unlike the field and getter.
        chapterId = node.getChildValue("chapterID");
        chapterName = node.getChildValue("chapterName");
        // This holds the contentName element, the content's name, not the chapter's;
        // getChapterName gives that.
        name = node.getChildValue("contentName");
        // Size and formatSize are kept as text; nothing here parses or checks them.
        size = node.getChildValue("size");
        formatSize = node.getChildValue("formatSize");
        downloadUrl = node.getChildValue("downloadUrl");
        key = node.getChildValue("key");
        query = node.getChildValue("query");
        desc1 = node.getChildValue("desc1");
        desc2 = node.getChildValue("desc2");
        desc3 = node.getChildValue("desc3");
        desc4 = node.getChildValue("desc4");
    }

    public String getChapterId()
    {
        return chapterId;
    }

    public String getChapterName()
    {
        return chapterName;
    }

    public String getName()
    {
        return name;
    }

    public String getSize()
    {
        return size;
    }

    public String getFormatSize()
    {
        return formatSize;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public String getKey()
    {
        return key;
    }

    public String getQuery()
    {
        return query;
    }

    public String getDesc1()
    {
        return desc1;
    }

    public String getDesc2()
    {
        return desc2;
    }

    public String getDesc3()
    {
        return desc3;
    }

    public String getDesc4()
    {
        return desc4;
    }
}
