package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the subscribeContentDetail request; the answer is posted with what = 82. */
public class ContentDetailPresenter extends Presenter
{
    public ContentDetailPresenter(Context context, Handler handler)
    {
        // The content detail answer reaches the handler as what = 82; keep it distinct.
        super(context, handler, 82);
    }

    @Override
    protected String getRequestName()
    {
        return "subscribeContentDetail";
    }
}
