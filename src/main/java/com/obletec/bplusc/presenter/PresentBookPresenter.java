package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getPresentBookInfo request; the answer is posted with what = 73. */
public class PresentBookPresenter extends Presenter
{
    public PresentBookPresenter(Context context, Handler handler)
    {
        // Id 73 identifies this answer. PresentPresenter's present request uses 74.
        super(context, handler, 73);
    }

    @Override
    protected String getRequestName()
    {
        return "getPresentBookInfo";
    }
}
