package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.GetPersonalLinkListRsp;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;

/**
 * Reads a getPersonalLinkList answer,
 * Response.GetPersonalLinkListRsp.PersonalLinkList.PersonalLink{linkType, description, url};
 * null when there is no list.
 */
public class PersonalLinkParser
{
    public ArrayList<GetPersonalLinkListRsp> parse(ResponseData doc)
    {
        ArrayList<ResponseNode> nodes = doc == null ? null
                : doc.getNodes("Response.GetPersonalLinkListRsp.PersonalLinkList.PersonalLink");
        // The result is never an empty list, because no match gives null.
        if (nodes == null)
        {
            return null;
        }
        ArrayList<GetPersonalLinkListRsp> links = new ArrayList<GetPersonalLinkListRsp>();
        for (ResponseNode node : nodes)
        {
            links.add(new GetPersonalLinkListRsp(node));
        }
        return links;
    }
}
