package com.obletec.bplusc.reader.localbook;

import android.content.Intent;

import com.obletec.bplusc.reader.listeningbook.ListeningBookListener;

/**
 * Audio focus changes reported by the listening-book helper pause or resume read-aloud.
 */
class ReaderListeningListener implements ListeningBookListener {

    final LocalBookReader reader;

    ReaderListeningListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void notifyAction(String action) {
        // The action is wrapped in an Intent so it takes the same path as AudioFocusReceiver's
        // broadcasts.
        reader.onFocusAction(reader, new Intent(action));
    }
}
