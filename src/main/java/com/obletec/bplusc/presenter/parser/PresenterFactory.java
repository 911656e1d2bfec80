package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.xml.ResponseData;

/** Reads an addUserBookMark answer: Response.AddUserBookMarkRsp.bookmarkID. */
public class PresenterFactory
{
    private static final PresenterFactory instance = new PresenterFactory();

    public static PresenterFactory getInstance()
    {
        return instance;
    }

    public AddUserBookMarkRsp parse(ResponseData doc)
    {
        // Always returns a response object. A missing document or bookmarkID gives one that holds
        // null.
        return new AddUserBookMarkRsp(doc == null ? null : doc.getValue("Response.AddUserBookMarkRsp.bookmarkID"));
    }
}
