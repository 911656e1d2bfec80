package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the voteContent request; the answer is posted with what = 69. */
public class VoteContentPresenter extends Presenter
{
    public VoteContentPresenter(Context context, Handler handler)
    {
        // The handler tells this answer apart from the others by what = 69.
        super(context, handler, 69);
    }

    @Override
    protected String getRequestName()
    {
        return "voteContent";
    }
}
