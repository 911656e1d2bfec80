package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the scoreContent request; the answer is posted with what = 65. */
public class ScorePresenter extends Presenter
{
    public ScorePresenter(Context context, Handler handler)
    {
        // The handler tells this answer apart from the others by what = 65.
        super(context, handler, 65);
    }

    @Override
    protected String getRequestName()
    {
        return "scoreContent";
    }
}
