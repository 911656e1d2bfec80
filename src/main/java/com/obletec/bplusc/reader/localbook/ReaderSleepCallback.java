package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.listeningbook.ListeningBookCallback;

/**
 * The read-aloud sleep timer ran out: reading aloud stops.
 */
class ReaderSleepCallback implements ListeningBookCallback {

    final LocalBookReader reader;

    ReaderSleepCallback(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onTimeUp() {
        // Reading stops before the sleep timer is cancelled, and the tools panel is closed last.
        reader.stopTts();
        reader.cancelSleepTimer();
        // toolsBar can be null, and only a panel that is showing is dismissed.
        if (reader.toolsBar != null && reader.toolsBar.hasPanelShowing()) {
            reader.toolsBar.dismissPopupsAndPanel();
        }
    }
}
