package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the recommendApp request; the answer is posted with what = 63. */
public class AppSendPresenter extends Presenter
{
    public AppSendPresenter(Context context, Handler handler)
    {
        // This answer reaches the handler as what = 63; keep it distinct.
        super(context, handler, 63);
    }

    @Override
    protected String getRequestName()
    {
        return "recommendApp";
    }
}
