package com.obletec.bplusc.presenter.model;

import com.neusoft.html.HtmlDocumentRsp;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.io.Serializable;

/**
 * One page of a chapter: its place in the chapter text (start offset and length in
 * characters), its HTML once loaded, and the laid-out document made from that HTML.
 */
public class ChapterInfo2Rsp_PageInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    String pageId;
    int pageIndex;
    int pageNumber;
    int startOffset;
    int length;
    String baseUrl;
    String content;
    /**
     * Transient, so it is not serialized: after deserialization it is null and must be laid out
     * again from content.
     */
    transient HtmlDocumentRsp document;

    public ChapterInfo2Rsp_PageInfo()
    {
    }

    /** Reads a PageInfo element {pageId, pageNumber, startOffset, length, content}. */
    ChapterInfo2Rsp_PageInfo(ResponseNode node, int index)
    {
        pageId = node.getChildValue("pageId");
        // The position comes from the caller, not from the element; setPageIndex can renumber the
        // page later.
        pageIndex = index;
        pageNumber = ChapterInfo2Rsp.toInt(node.getChildValue("pageNumber"));
        startOffset = ChapterInfo2Rsp.toInt(node.getChildValue("startOffset"));
        length = ChapterInfo2Rsp.toInt(node.getChildValue("length"));
        content = node.getChildValue("content");
    }

    public String getPageId()
    {
        return pageId;
    }

    public int getPageNumber()
    {
        return pageNumber;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public int getStartOffset()
    {
        return startOffset;
    }

    public void setStartOffset(int startOffset)
    {
        this.startOffset = startOffset;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public void setBaseUrl(String baseUrl)
    {
        // Never read from the element; it stays null until this setter is called.
        this.baseUrl = baseUrl;
    }

    /** The page HTML, or null while the page is not loaded. */
    public String getHtml()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public HtmlDocumentRsp getDocument()
    {
        return document;
    }

    public void setDocument(HtmlDocumentRsp document)
    {
        this.document = document;
    }
}
