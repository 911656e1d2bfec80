package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.SpaceChangeListener;

/**
 * The local reader's listener on the spacing settings.
 */
class ReaderSpaceListener implements SpaceChangeListener {

    final LocalBookReader reader;

    ReaderSpaceListener(LocalBookReader reader) {
        this.reader = reader;
    }
}
