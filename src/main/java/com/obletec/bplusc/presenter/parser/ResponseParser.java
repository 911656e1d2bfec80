package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;

/**
 * Reads download answers: Response.DownloadContentRsp{downloadUrl, payTypeNo, contentSize,
 * tradeId, transactionId, type}, and the ContentProductInfo element of an answer that asks the
 * user to buy first.
 */
public class ResponseParser
{
    private final ResponseData doc;

    public ResponseParser(ResponseData doc)
    {
        this.doc = doc;
    }

    /** The download answer, or null when the document has no DownloadContentRsp. */
    public DownloadResponse parse()
    {
        ArrayList<ResponseNode> nodes = doc == null ? null
                : doc.getNodes("Response.DownloadContentRsp");
        if (nodes == null)
        {
            return null;
        }
        ResponseNode node = nodes.get(0);
        DownloadResponse response = new DownloadResponse();
        response.downloadUrl = node.getChildValue("downloadUrl");
        response.payTypeNo = node.getChildValue("payTypeNo");
        try
        {
            String size = node.getChildValue("contentSize");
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
        ResponseNode node = doc.getRoot().findFirst("ContentProductInfo");
        return node == null ? null : new ContentProductInfo(node);
    }
}
