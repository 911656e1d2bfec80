package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.recommendTran;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;

/**
 * Reads a shareContent answer: Response.ShareContentRsp.RecommendTran{transId, recommendTime,
 * recommendType, recommendWay, status, portalType, contentId, catalogId} and
 * Response.ShareContentRsp.shortLink.
 */
public class ShareResultParser
{
    public recommendTran parseRecommendTran(ResponseData doc)
    {
        ArrayList<ResponseNode> nodes = doc == null ? null
                : doc.getNodes("Response.ShareContentRsp.RecommendTran");
        // Only the first RecommendTran is read, and none gives null.
        return nodes == null ? null : new recommendTran(nodes.get(0));
    }

    public String parseShortLink(ResponseData doc)
    {
        // The short link is read separately from RecommendTran, and either one may be missing.
        return doc == null ? null : doc.getValue("Response.ShareContentRsp.shortLink");
    }
}
