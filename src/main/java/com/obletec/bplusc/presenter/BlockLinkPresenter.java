package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getBlockLink request; the answer is posted with what = 28. */
public class BlockLinkPresenter extends Presenter
{
    public BlockLinkPresenter(Context context, Handler handler)
    {
        // A handler shared with other presenters must switch on what = 28.
        super(context, handler, 28);
    }

    @Override
    protected String getRequestName()
    {
        return "getBlockLink";
    }
}
