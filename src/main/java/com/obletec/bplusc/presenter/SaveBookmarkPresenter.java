package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Saves the reading position as the system bookmark of a content (what = 5). When there is no
 * network or session the request can be parked in the service and sent later.
 */
public class SaveBookmarkPresenter extends Presenter
{
    public SaveBookmarkPresenter(Context context, Handler handler)
    {
        super(context, handler, 5);
    }

    public final long sendDelayedRequest(Bundle params)
    {
        return sendRequestInternal(params, true);
    }

    @Override
    protected String getRequestName()
    {
        return "addSystemBookmark";
    }
}
