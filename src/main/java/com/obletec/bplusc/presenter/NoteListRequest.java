package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getUserNotes request; the answer is posted with what = 96. */
public class NoteListRequest extends Presenter
{
    public NoteListRequest(Context context, Handler handler)
    {
        // Id 96 is how the handler tells the note list from the single-note answers.
        super(context, handler, 96);
    }

    @Override
    protected String getRequestName()
    {
        return "getUserNotes";
    }
}
