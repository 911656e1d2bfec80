package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getChapterList request; the answer is posted with what = 67. */
public class ChapterListPresenter extends Presenter
{
    public ChapterListPresenter(Context context, Handler handler)
    {
        super(context, handler, 67);
    }

    @Override
    protected String getRequestName()
    {
        return "getChapterList";
    }
}
