package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.io.Serializable;

/** The recommendation record of a share (a RecommendTran element), reported back after sending. */
public class recommendTran implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String transId;
    private final String recommendTime;
    private final String recommendType;
    private final String recommendWay;
    private final String status;
    private final String portalType;
    private final String contentId;
    private final String catalogId;

    /**
     * Values are read once and kept as text as received; none is parsed or checked, and there are
     * no setters.
     */
    public recommendTran(ResponseNode node)
    {
        transId = node.getChildValue("transId");
        recommendTime = node.getChildValue("recommendTime");
        recommendType = node.getChildValue("recommendType");
        recommendWay = node.getChildValue("recommendWay");
        status = node.getChildValue("status");
        portalType = node.getChildValue("portalType");
        contentId = node.getChildValue("contentId");
        catalogId = node.getChildValue("catalogId");
    }

    public String getTransId()
    {
        return transId;
    }

    public String getRecommendTime()
    {
        return recommendTime;
    }

    public String getRecommendType()
    {
        return recommendType;
    }

    public String getRecommendWay()
    {
        return recommendWay;
    }

    public String getStatus()
    {
        return status;
    }

    public String getPortalType()
    {
        return portalType;
    }

    public String getContentId()
    {
        return contentId;
    }

    public String getCatalogId()
    {
        return catalogId;
    }

}
