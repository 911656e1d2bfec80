package com.obletec.bplusc.reader.recentlyread;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Answers of note requests sent with the page's note handler; they are handled like the list answers.
 */
class NoteHandler extends Handler {
    final MySpaceNoteView view;

    NoteHandler(MySpaceNoteView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other object in the message is passed on as null, so the page must cope with a
        // missing answer.
        ResponseData data = msg.obj instanceof ResponseData ? (ResponseData) msg.obj : null;
        // arg1 is passed on as text.
        view.onNoteResponse(msg.what, String.valueOf(msg.arg1), data);
    }
}
