package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the bindPaymentMsisdn request; the answer is posted with what = 34. */
public class BindPaymentPresenter extends Presenter
{
    public BindPaymentPresenter(Context context, Handler handler)
    {
        // The receiving handler tells this answer apart only by what = 34.
        super(context, handler, 34);
    }

    @Override
    protected String getRequestName()
    {
        return "bindPaymentMsisdn";
    }
}
