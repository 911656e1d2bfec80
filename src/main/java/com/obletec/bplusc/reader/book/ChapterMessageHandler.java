package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the replies of the bookmark add/delete presenters and hands them to
 * BookReader.onPresenterResult.
 */
final class ChapterMessageHandler extends Handler {
    final BookReader reader;

    ChapterMessageHandler(BookReader reader) {
        this.reader = reader;
    }

    /**
     * Unlike BookmarkMessageHandler, this reads arg1 and forwards replies even after the reader
     * has finished.
     */
    @Override
    public void handleMessage(Message msg) {
        // A presenter posts its request id as what, the result code as arg1 and the parsed
        // reply as obj.
        reader.onPresenterResult(String.valueOf(msg.arg1), msg.what, msg.obj);
    }
}
