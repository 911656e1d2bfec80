package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.io.Serializable;

/** One personal link of a getPersonalLinkList answer: its type, description and address. */
public class GetPersonalLinkListRsp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String linkType;
    private final String description;
    private final String url;

    /**
     * One object per link element; values are read once and kept as text.
     */
    public GetPersonalLinkListRsp(ResponseNode node)
    {
        linkType = node.getChildValue("linkType");
        description = node.getChildValue("description");
        url = node.getChildValue("url");
    }

    public String getLinkType()
    {
        return linkType;
    }

    public String getDescription()
    {
        return description;
    }

    public String getUrl()
    {
        return url;
    }
}
