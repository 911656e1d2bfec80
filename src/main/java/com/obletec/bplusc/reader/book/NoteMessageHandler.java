package com.obletec.bplusc.reader.book;

import android.os.Handler;

/**
 * Handler of the book-note work; nothing posts messages to it, so it only runs posted work.
 */
final class NoteMessageHandler extends Handler {
    final BookReader reader;

    /**
     * Bound to the Looper of the thread that constructs it.
     */
    NoteMessageHandler(BookReader reader) {
        this.reader = reader;
    }
}
