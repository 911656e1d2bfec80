package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.ContentDisplayListener;

/**
 * The local reader's listener on the content display view.
 */
class ReaderContentListener implements ContentDisplayListener {

    /**
     * Holds the reader only. No display callback is handled here.
     */
    final LocalBookReader reader;

    ReaderContentListener(LocalBookReader reader) {
        this.reader = reader;
    }
}
