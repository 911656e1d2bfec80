package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getMySecurityQuestion request; the answer is posted with what = 80. */
public class QuestionPresenter extends Presenter
{
    public QuestionPresenter(Context context, Handler handler)
    {
        // Id 80 is the question fetch. ValidateAnswerPresenter answers with 82.
        super(context, handler, 80);
    }

    @Override
    protected String getRequestName()
    {
        return "getMySecurityQuestion";
    }
}
