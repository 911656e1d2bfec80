package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.ReaderBookmarkListener;

/**
 * The local reader's listener on its read-aloud text helper.
 */
class ReaderTtsTextListener implements ReaderBookmarkListener {

    /**
     * The listener adds no methods of its own and only keeps its reader.
     */
    final LocalBookReader reader;

    ReaderTtsTextListener(LocalBookReader reader) {
        this.reader = reader;
    }
}
