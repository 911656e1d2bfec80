package com.obletec.bplusc.reader.recentlyread;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * The answers of the note list (96) and note delete (90) requests go to the notes page.
 */
class RequestHandler extends Handler {
    final MySpaceNoteView view;

    RequestHandler(MySpaceNoteView view) {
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
