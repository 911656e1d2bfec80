package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the shareContent request; the answer is posted with what = 115. */
public class ShareTask extends Presenter
{
    public ShareTask(Context context, Handler handler)
    {
        // Id 115 is how the handler recognises the share answer.
        super(context, handler, 115);
    }

    @Override
    protected String getRequestName()
    {
        return "shareContent";
    }
}
