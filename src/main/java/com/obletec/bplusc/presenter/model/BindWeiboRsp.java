package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/** The answer to a weibo binding request: the page to open for binding. */
public class BindWeiboRsp implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Final, so the URL is fixed once the answer is built.
     */
    private final String url;

    public BindWeiboRsp(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }
}
