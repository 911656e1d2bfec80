package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getCatalogList request; the answer is posted with what = 76. */
public class ListPresenter extends Presenter
{
    public ListPresenter(Context context, Handler handler)
    {
        // The handler picks out the catalogue list answer by what = 76 alone.
        super(context, handler, 76);
    }

    @Override
    protected String getRequestName()
    {
        return "getCatalogList";
    }
}
