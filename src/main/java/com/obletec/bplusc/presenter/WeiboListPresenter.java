package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the bindWeibo request; the answer is posted with what = 26. */
public class WeiboListPresenter extends Presenter
{
    public WeiboListPresenter(Context context, Handler handler)
    {
        // The request sent is bindWeibo. what = 26 identifies its answer.
        super(context, handler, 26);
    }

    @Override
    protected String getRequestName()
    {
        return "bindWeibo";
    }
}
