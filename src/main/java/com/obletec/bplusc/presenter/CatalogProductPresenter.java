package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getCatalogProduct request; the answer is posted with what = 11. */
public class CatalogProductPresenter extends Presenter
{
    public CatalogProductPresenter(Context context, Handler handler)
    {
        // A handler shared with other presenters must switch on what = 11.
        super(context, handler, 11);
    }

    @Override
    protected String getRequestName()
    {
        return "getCatalogProduct";
    }
}
