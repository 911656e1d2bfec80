package com.obletec.bplusc.reader.book;

import android.os.Handler;

/**
 * Handler of the read-aloud state; nothing posts messages to it, so it only runs posted work.
 */
final class TtsStateMessageHandler extends Handler {
    final BookReader reader;

    /**
     * The no-argument Handler constructor uses the creating thread's Looper, so build this on the
     * UI thread.
     */
    TtsStateMessageHandler(BookReader reader) {
        this.reader = reader;
    }
}
