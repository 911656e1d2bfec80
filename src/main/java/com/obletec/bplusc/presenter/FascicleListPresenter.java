package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getFascicleList request; the answer is posted with what = 23. */
public class FascicleListPresenter extends Presenter
{
    public FascicleListPresenter(Context context, Handler handler)
    {
        // The receiving handler tells this answer apart only by what = 23.
        super(context, handler, 23);
    }

    @Override
    protected String getRequestName()
    {
        return "getFascicleList";
    }
}
