package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the checkReaderUser request; the answer is posted with what = 110. */
public class CheckReaderUserPresenter extends Presenter
{
    public CheckReaderUserPresenter(Context context, Handler handler)
    {
        // The handler picks out the checkReaderUser answer by what = 110 alone.
        super(context, handler, 110);
    }

    @Override
    protected String getRequestName()
    {
        return "checkReaderUser";
    }
}
