package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the submitFeedback request; the answer is posted with what = 70. */
public class FeedbackPresenter extends Presenter
{
    public FeedbackPresenter(Context context, Handler handler)
    {
        // The feedback answer reaches the handler as what = 70; keep it distinct.
        super(context, handler, 70);
    }

    @Override
    protected String getRequestName()
    {
        return "submitFeedback";
    }
}
