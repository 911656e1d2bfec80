package com.obletec.bplusc.view;

/**
 * One item of a list built from portal or shelf data: a recently read book (key is
 * "contentId|chapterId"), a welcome picture of the block data, or a personal page of the login
 * answer (pageId, pageName).
 */
public class ShelfItemData
{
    /**
     * For a recent book, e.g. "123|45": content 123, chapter 45.
     */
    public String key;

    public String bookId;

    public String contentId;

    public String contentName;

    public String contentType;

    public String chapterName;

    /**
     * Kept as text, like position. Parsing them is left to the user of the item.
     */
    public String chapterIndex;

    public String position;

    public String coverUrl;

    public String path;

    public String authorName;

    public String url;

    public String updateTime;

    public int status;

    public int newFlag;

    public String imagePath;

    public String detailUrl;

    public String onlineUrl;

    public String shareText;

    public String showType;

    public String pageId;

    public String pageName;
}
