package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the addUserBookMark request; the answer is posted with what = 4. */
public class AddBookmarkPresenter extends Presenter
{
    public AddBookmarkPresenter(Context context, Handler handler)
    {
        // The receiving handler tells this answer apart only by what = 4.
        super(context, handler, 4);
    }

    @Override
    protected String getRequestName()
    {
        return "addUserBookMark";
    }
}
