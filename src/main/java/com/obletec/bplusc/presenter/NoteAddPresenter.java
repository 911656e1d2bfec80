package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the addUserNote request; the answer is posted with what = 89. */
public class NoteAddPresenter extends Presenter
{
    public NoteAddPresenter(Context context, Handler handler)
    {
        // The handler switches on 89, so it must differ from the other note requests (88, 90, 96).
        super(context, handler, 89);
    }

    @Override
    protected String getRequestName()
    {
        return "addUserNote";
    }
}
