package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.listeningbook.ListeningBookCallback;

/**
 * The read-aloud sleep timer ran out: read-aloud ends.
 */
final class SleepTimerCallback implements ListeningBookCallback {
    final BookReader reader;

    SleepTimerCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onTimeUp() {
        // Read-aloud ends through exitTts; the page and position are not changed here.
        reader.exitTts();
    }
}
