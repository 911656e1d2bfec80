package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.parser.ChapterInfo2Parser;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Orders a chapter from the reader and gets its content back (what = 9); on success the posted
 * object is the parsed ChapterInfo2Rsp.
 */
public class ReaderOrderPresenter extends Presenter
{
    /**
     * Set before sending. It picks the request name that getRequestName returns.
     */
    public OrderMode orderMode = OrderMode.BOOK_READER;

    public ReaderOrderPresenter(Context context, Handler handler)
    {
        super(context, handler, 9);
    }

    @Override
    protected Object parse(String resultCode, ResponseData doc)
    {
        // Only result "0" is parsed into a chapter. Any other code posts the raw document, so the
        // screen can read the error.
        return "0".equals(resultCode) ? new ChapterInfo2Parser(doc).parse() : doc;
    }

    @Override
    protected String getRequestName()
    {
        return orderMode == OrderMode.LISTENING_BOOK ? "subscribeListenContent" : "subscribeContent2";
    }
}
