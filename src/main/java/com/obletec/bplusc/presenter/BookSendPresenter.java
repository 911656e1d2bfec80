package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the recommendContent request; the answer is posted with what = 62. */
public class BookSendPresenter extends Presenter
{
    public BookSendPresenter(Context context, Handler handler)
    {
        // The recommendContent answer arrives as what = 62; keep it distinct.
        super(context, handler, 62);
    }

    @Override
    protected String getRequestName()
    {
        return "recommendContent";
    }
}
