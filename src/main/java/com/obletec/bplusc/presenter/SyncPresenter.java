package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the syncCloudBookShelf request; the answer is posted with what = 103. */
public class SyncPresenter extends Presenter
{
    public SyncPresenter(Context context, Handler handler)
    {
        // The handler tells this answer apart from the others by what = 103.
        super(context, handler, 103);
    }

    @Override
    protected String getRequestName()
    {
        return "syncCloudBookShelf";
    }
}
