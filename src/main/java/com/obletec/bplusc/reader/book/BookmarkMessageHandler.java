package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the replies of the reader's presenters (bookmarks, chapters, orders) and hands them
 * to BookReader.onPresenterResult.
 */
final class BookmarkMessageHandler extends Handler {
    final BookReader reader;

    /**
     * The no-argument Handler uses the looper of the thread that creates it, so that thread must
     * have one.
     */
    BookmarkMessageHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        // A presenter posts its request id as what, the result code as arg2 (the cover download
        // sets only arg2) and the parsed reply as obj. A reader that is gone ignores its replies.
        if (reader.isFinished()) {
            return;
        }
        // arg2 goes over as a string, so a reply that set no result code arrives as "0".
        reader.onPresenterResult(String.valueOf(msg.arg2), msg.what, msg.obj);
    }
}
