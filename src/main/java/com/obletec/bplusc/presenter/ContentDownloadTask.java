package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Sends the batchDownloadFascicle request (what = 77). When the content must be bought first (2016) the posted
 * object is the ContentProductInfo of the answer, otherwise the document.
 */
public class ContentDownloadTask extends Presenter
{
    public ContentDownloadTask(Context context, Handler handler)
    {
        super(context, handler, 77);
    }

    @Override
    protected Object parse(String resultCode, ResponseData doc)
    {
        return "2016".equals(resultCode) ? ResponseParser.parseProductInfo(doc) : doc;
    }

    @Override
    protected String getRequestName()
    {
        return "batchDownloadFascicle";
    }
}
