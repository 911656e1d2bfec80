package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the batchDeleteUserBookmark request; the answer is posted with what = 97. */
public class BatchDeleteBookmarkPresenter extends Presenter
{
    public BatchDeleteBookmarkPresenter(Context context, Handler handler)
    {
        // The batch delete answer arrives as what = 97; keep it distinct.
        super(context, handler, 97);
    }

    @Override
    protected String getRequestName()
    {
        return "batchDeleteUserBookmark";
    }
}
