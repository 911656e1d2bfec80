package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the checkUserName request; the answer is posted with what = 105. */
public class CheckUsernamePresenter extends Presenter
{
    public CheckUsernamePresenter(Context context, Handler handler)
    {
        // The user name check arrives as what = 105; keep it distinct.
        super(context, handler, 105);
    }

    @Override
    protected String getRequestName()
    {
        return "checkUserName";
    }
}
