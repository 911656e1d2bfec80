package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.presenter.xml.ResponseData;

/** Gets the product information of a content (what = 12); on success the posted object is a ContentProductInfo. */
public class ContentInfoPresenter extends Presenter
{
    public ContentInfoPresenter(Context context, Handler handler)
    {
        super(context, handler, 12);
    }

    @Override
    protected Object parse(String resultCode, ResponseData doc)
    {
        // Here success is what yields a ContentProductInfo; an error code passes the document on.
        return "0".equals(resultCode) ? ResponseParser.parseProductInfo(doc) : doc;
    }

    @Override
    protected String getRequestName()
    {
        return "getContentProductInfo";
    }
}
