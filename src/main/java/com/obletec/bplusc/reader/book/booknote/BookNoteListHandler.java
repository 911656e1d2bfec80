package com.obletec.bplusc.reader.book.booknote;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the getUserNotes answer (arg1 status, obj the document) to the note manager.
 */
class BookNoteListHandler extends Handler {
    final BookNoteManager manager;

    BookNoteListHandler(BookNoteManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 becomes a string, so status 0 arrives as "0", the value onResult treats as success.
        manager.onResult(String.valueOf(msg.arg1), msg.obj);
    }
}
