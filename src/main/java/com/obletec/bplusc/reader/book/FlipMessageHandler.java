package com.obletec.bplusc.reader.book;

import android.os.Handler;

/**
 * Handler of the page-flip layer; nothing posts messages to it, so it only runs posted work.
 */
final class FlipMessageHandler extends Handler {
    final BookReader reader;

    /**
     * The no-argument Handler uses the creating thread's looper, and posted work runs on that
     * thread.
     */
    FlipMessageHandler(BookReader reader) {
        this.reader = reader;
    }
}
