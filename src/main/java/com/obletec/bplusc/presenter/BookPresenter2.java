package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the shareWeibo request; the answer is posted with what = 64. */
public class BookPresenter2 extends Presenter
{
    public BookPresenter2(Context context, Handler handler)
    {
        // The handler picks out the shareWeibo answer by what = 64 alone.
        super(context, handler, 64);
    }

    @Override
    protected String getRequestName()
    {
        return "shareWeibo";
    }
}
