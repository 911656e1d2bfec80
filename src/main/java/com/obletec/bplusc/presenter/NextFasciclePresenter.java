package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;

/** Asks for the fascicle after the current chapter of a content (what = 16). */
public class NextFasciclePresenter extends Presenter
{
    /** The chapter the request was made from. */
    public ChapterInfo2Rsp currentChapter;

    public NextFasciclePresenter(Context context, Handler handler)
    {
        // The handler knows this answer by what = 16. This class never sets or reads
        // currentChapter.
        super(context, handler, 16);
    }

    @Override
    protected String getRequestName()
    {
        return "getNextFascicle";
    }
}
