package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chapter as the reader shows it: its ids and neighbours, charge data, and its text split
 * into pages (each with a start offset and length in characters; a page whose HTML is not yet
 * fetched counts as not loaded). Filled by ChapterInfo2Parser or by the reader itself.
 */
public class ChapterInfo2Rsp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String chapterId;
    private String content;
    private String prevChapterId;
    private String nextChapterId;
    private String prevChargeMode;
    private String nextChargeMode;
    private String chargeMode;
    private String productId;
    private String style;
    private String version;
    private int totalLength;
    private int loadState;
    /**
     * Never null. release empties the list, and setPageInfos and updateFrom replace it with a new
     * one.
     */
    private ArrayList<ChapterInfo2Rsp_PageInfo> pages = new ArrayList<ChapterInfo2Rsp_PageInfo>();

    public String chapterName;
    public String chapterTitle;
    public int contentFormat;
    public int currentPageIndex;
    public int pageIndex;
    public String defaultChargeMode;
    public String downloadAttribute;
    public String feeFlag;
    public String metaId;
    public boolean needReload;
    public boolean nextChapterNeedsFee;
    public String nextPrice;
    public String prevPrice;
    public int orderNum;

    public ChapterInfo2Rsp()
    {
    }

    /**
     * Reads a ChapterInfo2 element {chapterId, chapterName, chapterTitle, prevChapterId,
     * nextChapterId, prevChargeMode, nextChargeMode, chargeMode, defaultChargeMode, productId,
     * feeFlag, nextChapterNeedsFee, nextPrice, prevPrice, orderNum, downloadAttribute, version,
     * style, totalLength, contentFormat, PageInfoList.PageInfo}. The first loaded page is the
     * chapter content.
     */
    public ChapterInfo2Rsp(ResponseNode node)
    {
        chapterId = node.getChildValue("chapterId");
        chapterName = node.getChildValue("chapterName");
        chapterTitle = node.getChildValue("chapterTitle");
        prevChapterId = node.getChildValue("prevChapterId");
        nextChapterId = node.getChildValue("nextChapterId");
        prevChargeMode = node.getChildValue("prevChargeMode");
        nextChargeMode = node.getChildValue("nextChargeMode");
        chargeMode = node.getChildValue("chargeMode");
        defaultChargeMode = node.getChildValue("defaultChargeMode");
        productId = node.getChildValue("productId");
        feeFlag = node.getChildValue("feeFlag");
        // Anything but "true" in any letter case reads as false, including a missing value.
        nextChapterNeedsFee = "true".equalsIgnoreCase(node.getChildValue("nextChapterNeedsFee"));
        nextPrice = node.getChildValue("nextPrice");
        prevPrice = node.getChildValue("prevPrice");
        // Missing or non-numeric numbers become 0 instead of failing the whole chapter.
        orderNum = ChapterInfo2Rsp.toInt(node.getChildValue("orderNum"));
        downloadAttribute = node.getChildValue("downloadAttribute");
        version = node.getChildValue("version");
        style = node.getChildValue("style");
        totalLength = ChapterInfo2Rsp.toInt(node.getChildValue("totalLength"));
        contentFormat = ChapterInfo2Rsp.toInt(node.getChildValue("contentFormat"));
        ArrayList<ResponseNode> pageNodes = node.getChildren("PageInfoList.PageInfo");
        // With no page nodes, pages stays empty and content stays null.
        if (pageNodes != null)
        {
            for (int i = 0; i < pageNodes.size(); i++)
            {
                // Each page gets its list index. The first page that has text becomes the chapter
                // content, e.g. with text only on page 1, content = page 1's text.
                ChapterInfo2Rsp_PageInfo page = new ChapterInfo2Rsp_PageInfo(pageNodes.get(i), i);
                if (content == null && page.content != null)
                {
                    content = page.content;
                }
                pages.add(page);
            }
        }
        // Marks the chapter as filled from an answer. The no-argument constructor leaves 0.
        loadState = 1;
    }

    static int toInt(String value)
    {
        try
        {
            // The value is trimmed first, so " 12 " gives 12. "12a" or an out-of-range number
            // gives 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public String getChapterId()
    {
        return chapterId;
    }

    public void setChapterId(String chapterId)
    {
        this.chapterId = chapterId;
    }

    public String getChapterName()
    {
        return chapterName;
    }

    public void setChapterName(String chapterName)
    {
        this.chapterName = chapterName;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getPrevChapterId()
    {
        return prevChapterId;
    }

    /**
     * Same value as getPrevChapterId.
     */
    public String getPreviousChapterId()
    {
        return prevChapterId;
    }

    public void setPrevChapterId(String prevChapterId)
    {
        this.prevChapterId = prevChapterId;
    }

    public String getNextChapterId()
    {
        return nextChapterId;
    }

    public void setNextChapterId(String nextChapterId)
    {
        this.nextChapterId = nextChapterId;
    }

    public String getPrevChargeMode()
    {
        return prevChargeMode;
    }

    public void setPrevChargeMode(String prevChargeMode)
    {
        this.prevChargeMode = prevChargeMode;
    }

    public String getNextChargeMode()
    {
        return nextChargeMode;
    }

    public void setNextChargeMode(String nextChargeMode)
    {
        this.nextChargeMode = nextChargeMode;
    }

    public String getChargeMode()
    {
        return chargeMode;
    }

    public String getProductId()
    {
        return productId;
    }

    /** The chapter style sheet sent with the first page. */
    public String getStyle()
    {
        return style;
    }

    public String getVersion()
    {
        return version;
    }

    public int getTotalLength()
    {
        return totalLength;
    }

    public void setTotalLength(int totalLength)
    {
        this.totalLength = totalLength;
    }

    public void setLoadState(int loadState)
    {
        this.loadState = loadState;
    }

    public void setDownloadAttribute(String downloadAttribute)
    {
        this.downloadAttribute = downloadAttribute;
    }

    /**
     * Every element must be a ChapterInfo2Rsp_PageInfo, or the cast throws ClassCastException.
     * Null gives an empty list. Elements are copied into a new list, so later changes to the
     * argument list do not reach pages.
     */
    public void setPageInfos(ArrayList pageInfos)
    {
        pages = new ArrayList<ChapterInfo2Rsp_PageInfo>();
        if (pageInfos != null)
        {
            for (Object page : pageInfos)
            {
                pages.add((ChapterInfo2Rsp_PageInfo) page);
            }
        }
    }

    public int getPageCount()
    {
        return pages.size();
    }

    public ChapterInfo2Rsp_PageInfo getPage(int index)
    {
        // An out-of-range index, including a negative one, gives null instead of throwing. Every
        // page accessor relies on this.
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    public boolean hasPage(int index)
    {
        return getPage(index) != null;
    }

    public boolean isPageLoaded(int index)
    {
        ChapterInfo2Rsp_PageInfo page = getPage(index);
        // Loaded means the page has HTML. An empty string counts as loaded.
        return page != null && page.content != null;
    }

    public boolean hasPageData(int index)
    {
        // Same as isPageLoaded.
        return isPageLoaded(index);
    }

    public String getPageContent(int index)
    {
        ChapterInfo2Rsp_PageInfo page = getPage(index);
        return page == null ? null : page.content;
    }

    /**
     * Ignored for an index outside the pages. The chapter's content field is not changed.
     */
    public void setPageContent(int index, String html)
    {
        ChapterInfo2Rsp_PageInfo page = getPage(index);
        if (page != null)
        {
            page.content = html;
        }
    }

    public int getPageStartOffset(int index)
    {
        ChapterInfo2Rsp_PageInfo page = getPage(index);
        // A missing page gives 0, the same as the first page's start, so this alone cannot show
        // that a page is missing.
        return page == null ? 0 : page.startOffset;
    }

    public int getPageOffset(int index)
    {
        // Same as getPageStartOffset.
        return getPageStartOffset(index);
    }

    public int getPageLength(int index)
    {
        ChapterInfo2Rsp_PageInfo page = getPage(index);
        return page == null ? 0 : page.length;
    }

    /** The index of the page holding the character at this offset; -2 when none does. */
    public int findPageIndex(int offset)
    {
        // Pages are checked in list order, with the start inclusive and the end exclusive. E.g.
        // with pages {start 0, length 100} and {start 100, length 80}, offset 99 gives 0 and
        // offset 100 gives 1.
        for (int i = 0; i < pages.size(); i++)
        {
            ChapterInfo2Rsp_PageInfo page = pages.get(i);
            if (offset >= page.startOffset && offset < page.startOffset + page.length)
            {
                return i;
            }
        }
        // The offset just past the text, e.g. 180 when totalLength is 180, maps to the last page,
        // so the chapter end still has a page.
        if (!pages.isEmpty() && offset == totalLength)
        {
            return pages.size() - 1;
        }
        // Callers must test for -2, not -1.
        return -2;
    }

    public int getPageIndexByOffset(int offset)
    {
        // Same as findPageIndex.
        return findPageIndex(offset);
    }

    /** The offset kept within the chapter text. */
    public int getCharOffset(int offset)
    {
        // Clamps to 0..totalLength. E.g. with totalLength 180, -5 gives 0, 200 gives 180, and 180
        // stays 180.
        return Math.max(0, Math.min(offset, totalLength));
    }

    /** Takes the loaded pages of another answer for the same chapter into the pages not loaded here. */
    public void merge(ChapterInfo2Rsp other)
    {
        // A null or identical answer changes nothing.
        if (other == null || other == this)
        {
            return;
        }
        for (int i = 0; i < other.pages.size(); i++)
        {
            ChapterInfo2Rsp_PageInfo page = other.pages.get(i);
            // Pages are matched by position, not by offset. Pages this answer lacks are appended.
            if (i >= pages.size())
            {
                pages.add(page);
            }
            else if (pages.get(i).content == null && page.content != null)
            {
                // A page already loaded here is never overwritten, so text already shown stays as
                // it is.
                pages.set(i, page);
            }
        }
        // Only pages and length are merged, and the longer length wins. Ids, charge data and
        // content stay this answer's.
        totalLength = Math.max(totalLength, other.totalLength);
    }

    /** Takes over everything another answer for this chapter says (after an order, say). */
    public void updateFrom(ChapterInfo2Rsp other)
    {
        if (other == null || other == this)
        {
            return;
        }
        // Reader state (currentPageIndex, pageIndex, metaId, needReload) is kept, not copied.
        chapterId = other.chapterId;
        chapterName = other.chapterName;
        chapterTitle = other.chapterTitle;
        content = other.content;
        prevChapterId = other.prevChapterId;
        nextChapterId = other.nextChapterId;
        prevChargeMode = other.prevChargeMode;
        nextChargeMode = other.nextChargeMode;
        chargeMode = other.chargeMode;
        productId = other.productId;
        style = other.style;
        version = other.version;
        totalLength = other.totalLength;
        loadState = other.loadState;
        // A new list holding the same page objects. Adding pages to one answer does not affect the
        // other, but setting a page's content does.
        pages = new ArrayList<ChapterInfo2Rsp_PageInfo>(other.pages);
        contentFormat = other.contentFormat;
        defaultChargeMode = other.defaultChargeMode;
        downloadAttribute = other.downloadAttribute;
        feeFlag = other.feeFlag;
        nextChapterNeedsFee = other.nextChapterNeedsFee;
        nextPrice = other.nextPrice;
        prevPrice = other.prevPrice;
        orderNum = other.orderNum;
    }

    public void release()
    {
        // Ids and charge data stay. After this, every page index reads as missing and not loaded.
        pages.clear();
        content = null;
    }
}
