package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.DisplaySettingListener;

/**
 * The local reader's listener on the display settings panel.
 */
class ReaderDisplaySettingHandler implements DisplaySettingListener {

    final LocalBookReader reader;

    ReaderDisplaySettingHandler(LocalBookReader reader) {
        this.reader = reader;
    }
}
