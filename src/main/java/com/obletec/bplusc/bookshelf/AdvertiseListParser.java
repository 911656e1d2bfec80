package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;

/**
 * Reads the recommendation messages of a getRecommendMsgList answer:
 * Response.GetRecommendMsgListRsp.RecommendMsgList.RecommendMsg, each with recommendMsgId,
 * contentId, contentType, recommendType, title, summary, imageUrl, backupImageUrl, uesUrl and
 * displayType. All are new (unread).
 */
class AdvertiseListParser
{
    private final ResponseData response;

    AdvertiseListParser(ResponseData response)
    {
        this.response = response;
    }

    ArrayList parse()
    {
        // This is a raw list holding AdvertiseItem objects only.
        ArrayList items = new ArrayList();
        ArrayList<ResponseNode> nodes = response.getNodes(
                "Response.GetRecommendMsgListRsp.RecommendMsgList.RecommendMsg");
        // No matching nodes gives an empty list, never null.
        if (nodes == null)
        {
            return items;
        }
        for (ResponseNode node : nodes)
        {
            AdvertiseItem item = new AdvertiseItem();
            item.setMsgId(node.getChildValue("recommendMsgId"));
            item.setContentId(node.getChildValue("contentId"));
            item.setContentType(node.getChildValue("contentType"));
            item.setRecommendType(node.getChildValue("recommendType"));
            item.setTitle(node.getChildValue("title"));
            item.setSummary(node.getChildValue("summary"));
            item.setImageUrl(node.getChildValue("imageUrl"));
            // The answer's backupImageUrl is stored as the fallback image.
            item.setFallbackImageUrl(node.getChildValue("backupImageUrl"));
            item.setUesUrl(node.getChildValue("uesUrl"));
            item.setDisplayType(node.getChildValue("displayType"));
            // Server recommendations always start unread, so they sort ahead of read messages.
            item.setReadState(0);
            items.add(item);
        }
        return items;
    }
}
