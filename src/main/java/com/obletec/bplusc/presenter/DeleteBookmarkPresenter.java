package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the deleteUserBookmark request; the answer is posted with what = 38. */
public class DeleteBookmarkPresenter extends Presenter
{
    public DeleteBookmarkPresenter(Context context, Handler handler)
    {
        // The bookmark delete answer arrives as what = 38; keep it distinct.
        super(context, handler, 38);
    }

    @Override
    protected String getRequestName()
    {
        return "deleteUserBookmark";
    }
}
