package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the batchSubscribeChapter request; the answer is posted with what = 95. */
public class BatchOrderPresenter extends Presenter
{
    public BatchOrderPresenter(Context context, Handler handler)
    {
        // The handler picks out the batch order answer by what = 95.
        super(context, handler, 95);
    }

    @Override
    protected String getRequestName()
    {
        return "batchSubscribeChapter";
    }
}
