package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Sends the batchDownloadChapter request (what = 94). When the content must be bought first (2016) the posted
 * object is the ContentProductInfo of the answer, otherwise the document.
 */
public class BatchDownloadPresenter extends Presenter
{
    public BatchDownloadPresenter(Context context, Handler handler)
    {
        super(context, handler, 94);
    }

    @Override
    protected Object parse(String resultCode, ResponseData doc)
    {
        // Only 2016 is parsed here; success and every other code pass the raw document on.
        return "2016".equals(resultCode) ? ResponseParser.parseProductInfo(doc) : doc;
    }

    @Override
    protected String getRequestName()
    {
        return "batchDownloadChapter";
    }
}
