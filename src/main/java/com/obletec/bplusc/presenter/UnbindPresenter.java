package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the unbindPaymentMsisdn request; the answer is posted with what = 35. */
public class UnbindPresenter extends Presenter
{
    public UnbindPresenter(Context context, Handler handler)
    {
        // The handler tells this answer apart from the others by what = 35.
        super(context, handler, 35);
    }

    @Override
    protected String getRequestName()
    {
        return "unbindPaymentMsisdn";
    }
}
