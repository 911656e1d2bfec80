package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getPresentBookInfo request; the answer is posted with what = 74. */
public class PresentBookPresenter extends Presenter
{
    public PresentBookPresenter(Context context, Handler handler)
    {
        super(context, handler, 74);
    }

    @Override
    protected String getRequestName()
    {
        return "getPresentBookInfo";
    }
}
