package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.BindWeiboRsp;
import com.obletec.bplusc.presenter.xml.ResponseData;

/** Reads a bindWeibo answer: Response.BindWeiboRsp.url (null when missing). */
public class BindWeiboParser
{
    private final ResponseData doc;

    public BindWeiboParser(ResponseData doc)
    {
        this.doc = doc;
    }

    public BindWeiboRsp parse()
    {
        // A null document and a missing url both give null, never a BindWeiboRsp without a url.
        String url = doc == null ? null : doc.getValue("Response.BindWeiboRsp.url");
        return url == null ? null : new BindWeiboRsp(url);
    }
}
