package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the subscribeCatalogChapters request; the answer is posted with what = 13. */
public class CatalogPresenter extends Presenter
{
    public boolean forceRefresh;

    public CatalogPresenter(Context context, Handler handler)
    {
        // The chapter catalogue answer reaches the handler as what = 13; keep it distinct.
        super(context, handler, 13);
    }

    @Override
    protected String getRequestName()
    {
        return "subscribeCatalogChapters";
    }
}
