package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the configuration values of a getDescriptions answer,
 * Response.GetDescriptionsRsp.DescriptionList.Description{key, value}, into a map. The recharge
 * page id ("pub_rechargeable_bc_id") of the last answer is kept for later use.
 */
public class ParamsParser
{
    private static final String RECHARGE_KEY = "pub_rechargeable_bc_id";

    /**
     * Static, so it is shared by all instances and kept until an answer that has the key replaces
     * it.
     */
    private static String rechargeId;

    public HashMap<String, String> parse(ResponseData doc)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        ArrayList<ResponseNode> nodes = doc == null ? null
                : doc.getNodes("Response.GetDescriptionsRsp.DescriptionList.Description");
        if (nodes != null)
        {
            for (ResponseNode node : nodes)
            {
                String key = node.getChildValue("key");
                // Entries without a key are skipped. A key given twice keeps the later value, and
                // the value itself may be null.
                if (key != null)
                {
                    map.put(key, node.getChildValue("value"));
                }
            }
        }
        // An answer lacking the key leaves the earlier id in place instead of clearing it.
        if (map.get(RECHARGE_KEY) != null)
        {
            rechargeId = map.get(RECHARGE_KEY);
        }
        return map;
    }

    /** The recharge page address of the last configuration answer, or null. */
    public static String getCachedRechargeUrl()
    {
        return rechargeId;
    }

    /**
     * Gives the same value as getCachedRechargeUrl.
     */
    public static String getDefaultRechargeId()
    {
        return rechargeId;
    }
}
