package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the fascicle of an order answer, its FascicleInfo element {fascicleID, fascicleName,
 * contentID, downloadUrl, mebSize, transactionId, payType}, into a DownloadFascicle. Without
 * such an element the fascicle is empty; parseAll reads every fascicle of a batch answer.
 */
public class FascicleDocumentParser
{
    private final ResponseData doc;

    public FascicleDocumentParser(ResponseData doc)
    {
        this.doc = doc;
    }

    public DownloadFascicle parse()
    {
        // A null document or root, or no FascicleInfo anywhere under the root, gives an empty
        // DownloadFascicle rather than null.
        return read(doc == null || doc.getRoot() == null ? null : doc.getRoot().findFirst("FascicleInfo"));
    }

    /** Each FascicleInfo of a batchDownloadFascicle answer, in order. */
    public List<DownloadFascicle> parseAll()
    {
        List<DownloadFascicle> fascicles = new ArrayList<DownloadFascicle>();
        ArrayList<ResponseNode> nodes = doc == null ? null
                : doc.getNodes("Response.BatchDownloadFascicleRsp.FascicleInfoList.FascicleInfo");
        // getNodes gives null, not an empty list, when nothing matches, so the check here makes
        // that case return an empty list.
        for (int i = 0; nodes != null && i < nodes.size(); i++)
        {
            fascicles.add(read(nodes.get(i)));
        }
        return fascicles;
    }

    private static DownloadFascicle read(ResponseNode node)
    {
        DownloadFascicle fascicle = new DownloadFascicle();
        if (node != null)
        {
            fascicle.fascicleId = node.getChildValue("fascicleID");
            fascicle.chapterName = node.getChildValue("fascicleName");
            fascicle.contentId = node.getChildValue("contentID");
            fascicle.url = node.getChildValue("downloadUrl");
            fascicle.fileSize = node.getChildValue("mebSize");
            // The total size starts equal to the file size read from mebSize, both as the raw
            // text.
            fascicle.totalSize = fascicle.fileSize;
            fascicle.transactionId = node.getChildValue("transactionId");
            fascicle.payType = node.getChildValue("payType");
        }
        return fascicle;
    }
}
