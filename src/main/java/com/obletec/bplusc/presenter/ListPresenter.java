package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getChapterListByPage request; the answer is posted with what = 91. */
public class ListPresenter extends Presenter
{
    public ListPresenter(Context context, Handler handler)
    {
        super(context, handler, 91);
    }

    @Override
    protected String getRequestName()
    {
        return "getChapterListByPage";
    }
}
