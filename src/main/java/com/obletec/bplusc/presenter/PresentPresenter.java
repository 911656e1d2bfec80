package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the presentBookReq request; the answer is posted with what = 74. */
public class PresentPresenter extends Presenter
{
    public PresentPresenter(Context context, Handler handler)
    {
        // Id 74 identifies this answer. PresentBookPresenter's info request uses 73.
        super(context, handler, 74);
    }

    @Override
    protected String getRequestName()
    {
        return "presentBookReq";
    }
}
