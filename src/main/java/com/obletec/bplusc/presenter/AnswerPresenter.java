package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the setMySecurityQuestion request; the answer is posted with what = 81. */
public class AnswerPresenter extends Presenter
{
    public AnswerPresenter(Context context, Handler handler)
    {
        // A handler shared with other presenters must switch on what = 81.
        super(context, handler, 81);
    }

    @Override
    protected String getRequestName()
    {
        return "setMySecurityQuestion";
    }
}
