package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the updateUserNote request; the answer is posted with what = 88. */
public class NoteUpdatePresenter extends Presenter
{
    public NoteUpdatePresenter(Context context, Handler handler)
    {
        // Id 88 sets this answer apart from the add, delete and list note answers.
        super(context, handler, 88);
    }

    @Override
    protected String getRequestName()
    {
        return "updateUserNote";
    }
}
