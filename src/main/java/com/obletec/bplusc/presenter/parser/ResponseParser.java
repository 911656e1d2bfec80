package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.reader.MonthlyTicketInfo;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Reads download answers: Response.DownloadContentRsp{downloadUrl, payTypeNo, contentSize,
 * tradeId, transactionId, type}, and the ContentProductInfo element of an answer that asks the
 * user to buy first; and chapter lists (Response.GetChapterListRsp), also from their cache files.
 */
public class ResponseParser
{
    /**
     * The shared instance has no document, so its parse always gives null fields and size 0. Use
     * it for the methods that take a document.
     */
    private static final ResponseParser instance = new ResponseParser(null);

    private final ResponseData doc;

    public static ResponseParser getInstance()
    {
        return instance;
    }

    public ResponseParser(ResponseData doc)
    {
        this.doc = doc;
    }

    /** The download answer; all its fields are null when the document has no DownloadContentRsp. */
    public DownloadResponse parse()
    {
        ArrayList<ResponseNode> nodes = doc == null ? null
                : doc.getNodes("Response.DownloadContentRsp");
        DownloadResponse response = new DownloadResponse();
        if (nodes == null)
        {
            return response;
        }
        // Only the first DownloadContentRsp is read. getNodes gives null rather than an empty
        // list, so get(0) has an element.
        ResponseNode node = nodes.get(0);
        response.downloadUrl = node.getChildValue("downloadUrl");
        response.payTypeNo = node.getChildValue("payTypeNo");
        try
        {
            String size = node.getChildValue("contentSize");
            // Whitespace around the number is trimmed. A missing or non-numeric size such as "12a"
            // gives 0, and so does a value beyond the long range.
            response.contentSize = size == null ? 0 : Long.parseLong(size.trim());
        }
        catch (NumberFormatException e)
        {
            response.contentSize = 0;
        }
        response.tradeId = node.getChildValue("tradeId");
        response.transactionId = node.getChildValue("transactionId");
        response.type = node.getChildValue("type");
        return response;
    }

    /** The first ContentProductInfo element of the document, or null. */
    public static ContentProductInfo parseProductInfo(ResponseData doc)
    {
        if (doc == null || doc.getRoot() == null)
        {
            return null;
        }
        // The search covers the whole tree under the root, depth first, so it does not depend on
        // which answer element wraps it.
        ResponseNode node = doc.getRoot().findFirst("ContentProductInfo");
        return node == null ? null : new ContentProductInfo(node);
    }

    /** The chapter list of a getChapterList answer, or null. */
    public ChapterListRsp parseChapterList(ResponseData data)
    {
        ArrayList<ResponseNode> nodes = data == null ? null : data.getNodes("Response.GetChapterListRsp");
        return nodes == null ? null : new ChapterListRsp(nodes.get(0));
    }

    /** The chapter list saved in a cache file, or null when it is missing or unreadable. */
    public ChapterListRsp parseChapterListFile(String path)
    {
        FileInputStream is = null;
        try
        {
            is = new FileInputStream(path);
            // A null parse result gives null through parseChapterList.
            return parseChapterList(new ChapterViewHolder().parse(is, path));
        }
        catch (Exception e)
        {
            // A missing file or bad XML gives null, the same as a file with no chapter list.
            return null;
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /** The monthly-ticket submission answer (contentId, monthlyTicketValue, rankValue), or null. */
    public MonthlyTicketInfo parseTicketResult(ResponseData data)
    {
        MonthlyTicketInfo info = MonthlyTicketParser.getInstance().parse(data);
        // A ticket answer without a contentId does not count as a submission result.
        return info == null || info.getContentId() == null ? null : info;
    }

    /** The "tickets short" answer (7107) carrying the ticketCode to submit again with, or null. */
    public MonthlyTicketInfo parseTicketCodeResult(ResponseData data)
    {
        MonthlyTicketInfo info = MonthlyTicketParser.getInstance().parse(data);
        // A shortage answer is recognised by having a ticketCode.
        return info == null || info.getTicketCode() == null ? null : info;
    }
}
