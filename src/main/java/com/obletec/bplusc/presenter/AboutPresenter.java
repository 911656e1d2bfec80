package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the checkUpdate request; the answer is posted with what = 1. */
public class AboutPresenter extends Presenter
{
    public AboutPresenter(Context context, Handler handler)
    {
        // AboutPresenter, ContentOpenPresenter and DownloadAckTask all post with what = 1.
        super(context, handler, 1);
    }

    @Override
    protected String getRequestName()
    {
        return "checkUpdate";
    }
}
