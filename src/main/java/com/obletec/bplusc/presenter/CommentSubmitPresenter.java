package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the submitComment request; the answer is posted with what = 71. */
public class CommentSubmitPresenter extends Presenter
{
    public CommentSubmitPresenter(Context context, Handler handler)
    {
        // A handler shared with other presenters must switch on what = 71.
        super(context, handler, 71);
    }

    @Override
    protected String getRequestName()
    {
        return "submitComment";
    }
}
