package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/** One chapter of a batchDownloadChapter answer: where to download it and its trade data. */
public class BatchDownloadChapterInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The fields are public and can be set directly. The getters only read them.
     */
    public String downloadUrl;
    public String payTypeNo;
    public String tradeId;
    public String chapterType;
    /**
     * A long, so sizes past the int range still fit. It is 0 until set.
     */
    public long contentSize;

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public String getPayTypeNo()
    {
        return payTypeNo;
    }

    public String getTradeId()
    {
        return tradeId;
    }

    public String getChapterType()
    {
        return chapterType;
    }

    public long getContentSize()
    {
        return contentSize;
    }
}
