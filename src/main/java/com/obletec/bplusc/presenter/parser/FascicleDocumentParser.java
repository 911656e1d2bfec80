package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

/**
 * Reads the fascicle of an order answer, its FascicleInfo element {fascicleID, fascicleName,
 * contentID, downloadUrl, mebSize, transactionId, payType}, into a DownloadFascicle. Without
 * such an element the fascicle is empty.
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
        DownloadFascicle fascicle = new DownloadFascicle();
        ResponseNode node = doc == null || doc.getRoot() == null ? null
                : doc.getRoot().findFirst("FascicleInfo");
        if (node != null)
        {
            fascicle.fascicleId = node.getChildValue("fascicleID");
            fascicle.chapterName = node.getChildValue("fascicleName");
            fascicle.contentId = node.getChildValue("contentID");
            fascicle.url = node.getChildValue("downloadUrl");
            fascicle.fileSize = node.getChildValue("mebSize");
            fascicle.totalSize = fascicle.fileSize;
            fascicle.transactionId = node.getChildValue("transactionId");
            fascicle.payType = node.getChildValue("payType");
        }
        return fascicle;
    }
}
