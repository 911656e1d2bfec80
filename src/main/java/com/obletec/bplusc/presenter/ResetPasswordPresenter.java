package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the resetPassword request; the answer is posted with what = 120. */
public class ResetPasswordPresenter extends Presenter
{
    public ResetPasswordPresenter(Context context, Handler handler)
    {
        // The handler tells this answer apart from the others by what = 120.
        super(context, handler, 120);
    }

    @Override
    protected String getRequestName()
    {
        return "resetPassword";
    }
}
