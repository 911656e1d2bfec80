package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getSMSVerifyCode request; the answer is posted with what = 33. */
public class GetVerifyCodePresenter extends Presenter
{
    public GetVerifyCodePresenter(Context context, Handler handler)
    {
        // A handler shared with other presenters must switch on what = 33.
        super(context, handler, 33);
    }

    @Override
    protected String getRequestName()
    {
        return "getSMSVerifyCode";
    }
}
