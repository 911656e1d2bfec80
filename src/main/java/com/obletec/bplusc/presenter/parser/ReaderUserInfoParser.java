package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ReaderUserInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;

/**
 * Reads a checkReaderUser answer,
 * Response.CheckReaderUserRsp.UserInfoList.UserInfo{msisdn, status, userStatus}.
 */
public class ReaderUserInfoParser
{
    public ArrayList<ReaderUserInfo> parse(ResponseData doc)
    {
        ArrayList<ReaderUserInfo> list = new ArrayList<ReaderUserInfo>();
        ArrayList<ResponseNode> nodes = doc == null ? null
                : doc.getNodes("Response.CheckReaderUserRsp.UserInfoList.UserInfo");
        // No UserInfo elements gives an empty list, never null. A field missing from an entry is
        // passed on as null.
        if (nodes != null)
        {
            for (ResponseNode node : nodes)
            {
                list.add(new ReaderUserInfo(node.getChildValue("msisdn"),
                        node.getChildValue("status"), node.getChildValue("userStatus")));
            }
        }
        return list;
    }
}
