package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.book.DisplaySettingListener;

/**
 * The local reader's listener on the display settings panel: a format or page mode chosen is
 * applied as the settings panel applies it.
 */
class ReaderDisplaySettingHandler implements DisplaySettingListener {

    final LocalBookReader reader;

    ReaderDisplaySettingHandler(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReaderAction(ReaderAction action) {
        // A null action is dropped. Others take the same path as the settings panel's own choices.
        if (action != null) {
            reader.settingsListener.onSettingChanged(action);
        }
    }
}
