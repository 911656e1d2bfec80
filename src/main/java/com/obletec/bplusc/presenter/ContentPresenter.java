package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the subscribeContent request; the answer is posted with what = 8. */
public class ContentPresenter extends Presenter
{
    public ContentPresenter(Context context, Handler handler)
    {
        // A handler shared with other presenters must switch on what = 8.
        super(context, handler, 8);
    }

    @Override
    protected String getRequestName()
    {
        return "subscribeContent";
    }
}
