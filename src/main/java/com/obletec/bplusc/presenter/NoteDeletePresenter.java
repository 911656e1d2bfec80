package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the deleteUserNote request; the answer is posted with what = 90. */
public class NoteDeletePresenter extends Presenter
{
    public NoteDeletePresenter(Context context, Handler handler)
    {
        // Id 90 sets this answer apart from the add, update and list note answers.
        super(context, handler, 90);
    }

    @Override
    protected String getRequestName()
    {
        return "deleteUserNote";
    }
}
