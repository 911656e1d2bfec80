package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Main-thread handler of the reader: runs posted work and, on message 0 (server bookmarks loaded),
 * refreshes the bookmarks of the chapter list.
 */
final class MainMessageHandler extends Handler {
    final BookReader reader;

    /**
     * Uses the Looper of the constructing thread, so it must be created on the main thread.
     */
    MainMessageHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message ids are ignored, and so is message 0 while the chapter list does not
        // exist.
        if (msg.what == 0 && reader.chapterListView != null) {
            reader.chapterListView.refreshBookmarks();
        }
    }
}
