package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Gets one page of a content's chapter list ("contentId", "start", "count"; what = 67); on
 * success the posted object is the ChapterListRsp.
 */
public class ChapterListPresenter extends Presenter
{
    public ChapterListPresenter(Context context, Handler handler)
    {
        super(context, handler, 67);
    }

    @Override
    protected Object parse(String resultCode, ResponseData doc)
    {
        // Only success becomes a ChapterListRsp; an error posts the raw document for its code.
        return "0".equals(resultCode) ? ResponseParser.getInstance().parseChapterList(doc) : doc;
    }

    @Override
    protected String getRequestName()
    {
        return "getChapterList";
    }
}
