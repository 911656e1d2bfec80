package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the addContentBookmark request; the answer is posted with what = 6. */
public class ContentBookmarkPresenter extends Presenter
{
    public ContentBookmarkPresenter(Context context, Handler handler)
    {
        // The receiving handler tells this answer apart only by what = 6.
        super(context, handler, 6);
    }

    @Override
    protected String getRequestName()
    {
        return "addContentBookmark";
    }
}
