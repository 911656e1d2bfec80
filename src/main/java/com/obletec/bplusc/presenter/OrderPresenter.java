package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the subscribeFascicle request; the answer is posted with what = 24. */
public class OrderPresenter extends Presenter
{
    public OrderPresenter(Context context, Handler handler)
    {
        super(context, handler, 24);
    }

    @Override
    protected String getRequestName()
    {
        return "subscribeFascicle";
    }
}
