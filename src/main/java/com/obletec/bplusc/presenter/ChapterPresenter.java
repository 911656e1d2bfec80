package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.parser.ChapterInfo2Parser;
import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Gets the content of a chapter (what = 14); on success the posted object is a ChapterInfo2Rsp,
 * for an unpaid chapter (2016, 2053) the ContentProductInfo to buy it with.
 */
public class ChapterPresenter extends Presenter
{
    public boolean forceRefresh;

    public ChapterPresenter(Context context, Handler handler)
    {
        // The receiving handler tells this chapter answer apart only by what = 14.
        super(context, handler, 14);
    }

    @Override
    protected Object parse(String resultCode, ResponseData doc)
    {
        // Both unpaid codes are checked before success, and any other code posts the raw document.
        if ("2016".equals(resultCode) || "2053".equals(resultCode))
        {
            return ResponseParser.parseProductInfo(doc);
        }
        return "0".equals(resultCode) ? new ChapterInfo2Parser(doc).parse() : doc;
    }

    @Override
    protected String getRequestName()
    {
        return "getChapterInfo2";
    }
}
