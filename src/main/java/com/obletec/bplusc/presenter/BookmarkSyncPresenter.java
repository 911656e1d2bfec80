package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getUserBookmark request; the answer is posted with what = 37. */
public class BookmarkSyncPresenter extends Presenter
{
    public BookmarkSyncPresenter(Context context, Handler handler)
    {
        super(context, handler, 37);
    }

    @Override
    protected String getRequestName()
    {
        return "getUserBookmark";
    }
}
