package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.TtsStateListener;

/**
 * The read-aloud notification's play and pause buttons.
 */
class ReaderNotificationListener implements TtsStateListener {

    final LocalBookReader reader;

    ReaderNotificationListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onTtsStart() {
        // Cleared before resuming. On pause, the flag is set only after pauseTts.
        reader.ttsPaused = false;
        reader.resumeTts();
    }

    @Override
    public void onTtsPause() {
        reader.pauseTts();
        reader.ttsPaused = true;
    }
}
