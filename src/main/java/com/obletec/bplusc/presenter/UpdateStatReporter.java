package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the installSoftAck request; the answer is posted with what = 1. */
public class UpdateStatReporter extends Presenter
{
    public UpdateStatReporter(Context context, Handler handler)
    {
        // The handler tells this acknowledgement apart from other answers by what = 1.
        super(context, handler, 1);
    }

    @Override
    protected String getRequestName()
    {
        return "installSoftAck";
    }
}
