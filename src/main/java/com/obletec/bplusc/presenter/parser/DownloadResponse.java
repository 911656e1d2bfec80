package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;

/** The answer to downloadContent: where and what to download, and the trade it belongs to. */
public class DownloadResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Fields are package-private so ResponseParser can fill them. contentSize stays 0 when the
     * answer has no usable number.
     */
    String downloadUrl;
    String payTypeNo;
    long contentSize;
    String tradeId;
    String transactionId;
    String type;

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public String getPayTypeNo()
    {
        return payTypeNo;
    }

    public long getContentSize()
    {
        return contentSize;
    }

    public String getTradeId()
    {
        return tradeId;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getType()
    {
        return type;
    }
}
