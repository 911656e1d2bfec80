package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the reportRecommend request; the answer is posted with what = 116. */
public class RecommendReporter extends Presenter
{
    public RecommendReporter(Context context, Handler handler)
    {
        // The handler tells this answer apart from the others by what = 116.
        super(context, handler, 116);
    }

    @Override
    protected String getRequestName()
    {
        return "reportRecommend";
    }
}
