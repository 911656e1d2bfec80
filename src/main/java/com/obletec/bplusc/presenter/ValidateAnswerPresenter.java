package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the validateMySecurityQuestion request; the answer is posted with what = 82. */
public class ValidateAnswerPresenter extends Presenter
{
    public ValidateAnswerPresenter(Context context, Handler handler)
    {
        // Id 82 is the answer check. The question fetch in QuestionPresenter uses 80.
        super(context, handler, 82);
    }

    @Override
    protected String getRequestName()
    {
        return "validateMySecurityQuestion";
    }
}
