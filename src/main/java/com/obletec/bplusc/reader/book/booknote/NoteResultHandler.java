package com.obletec.bplusc.reader.book.booknote;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Hands the note presenters' results (what = request, arg1 = status) to the edit screen.
 */
class NoteResultHandler extends Handler {
    final BookNoteEditActivity activity;

    NoteResultHandler(BookNoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Results that arrive after the screen finished are dropped, so no view work runs on a
        // closed activity.
        if (activity.finished) {
            return;
        }
        // obj must be a ResponseData or null; any other type fails the cast.
        activity.dispatchResult(String.valueOf(msg.arg1), msg.what, (ResponseData) msg.obj);
    }
}
