package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the submitBookComment request; the answer is posted with what = 72. */
public class BookCommentPresenter extends Presenter
{
    public BookCommentPresenter(Context context, Handler handler)
    {
        // The comment answer reaches the handler as what = 72; keep it distinct.
        super(context, handler, 72);
    }

    @Override
    protected String getRequestName()
    {
        return "submitBookComment";
    }
}
