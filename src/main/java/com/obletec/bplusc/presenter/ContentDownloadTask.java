package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.parser.FascicleDocumentParser;
import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Sends the batchDownloadFascicle request (what = 77). The posted object is the list of the
 * answer's fascicles (0), the ContentProductInfo of an answer that asks to buy first (2016), or
 * else the document.
 */
public class ContentDownloadTask extends Presenter
{
    public ContentDownloadTask(Context context, Handler handler)
    {
        // The handler picks out the fascicle download by what = 77 alone.
        super(context, handler, 77);
    }

    @Override
    protected Object parse(String resultCode, ResponseData doc)
    {
        // Checked first: only a successful answer is read as fascicles.
        if ("0".equals(resultCode))
        {
            return new FascicleDocumentParser(doc).parseAll();
        }
        return "2016".equals(resultCode) ? ResponseParser.parseProductInfo(doc) : doc;
    }

    @Override
    protected String getRequestName()
    {
        return "batchDownloadFascicle";
    }
}
