package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the subscribeCatalog request; the answer is posted with what = 10. */
public class CatalogOrderPresenter extends Presenter
{
    public CatalogOrderPresenter(Context context, Handler handler)
    {
        // The receiving handler tells this answer apart only by what = 10.
        super(context, handler, 10);
    }

    @Override
    protected String getRequestName()
    {
        return "subscribeCatalog";
    }
}
