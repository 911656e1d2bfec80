package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.BatchDownloadChapterInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a batchDownloadChapter answer,
 * Response.BatchDownloadChapterRsp.ChapterInfoList.ChapterInfo{downloadUrl, payTypeNo, tradeId,
 * chapterType, contentSize}; null when the document holds no list.
 */
public class ChapterInfoParser
{
    public static List<BatchDownloadChapterInfo> parse(ResponseData doc)
    {
        ArrayList<ResponseNode> nodes = doc == null ? null
                : doc.getNodes("Response.BatchDownloadChapterRsp.ChapterInfoList.ChapterInfo");
        // Null from getNodes, or a null document, gives null. Otherwise every node becomes one
        // entry, even when it has missing children.
        if (nodes == null)
        {
            return null;
        }
        List<BatchDownloadChapterInfo> list = new ArrayList<BatchDownloadChapterInfo>();
        for (ResponseNode node : nodes)
        {
            BatchDownloadChapterInfo info = new BatchDownloadChapterInfo();
            info.downloadUrl = node.getChildValue("downloadUrl");
            info.payTypeNo = node.getChildValue("payTypeNo");
            info.tradeId = node.getChildValue("tradeId");
            info.chapterType = node.getChildValue("chapterType");
            try
            {
                String size = node.getChildValue("contentSize");
                // A missing or non-numeric size becomes 0. The text is trimmed first, so " 2048 "
                // gives 2048.
                info.contentSize = size == null ? 0 : Long.parseLong(size.trim());
            }
            catch (NumberFormatException e)
            {
                info.contentSize = 0;
            }
            list.add(info);
        }
        return list;
    }
}
