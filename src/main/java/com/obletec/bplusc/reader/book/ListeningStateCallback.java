package com.obletec.bplusc.reader.book;

import android.content.Intent;
import com.obletec.bplusc.reader.listeningbook.ListeningBookListener;

/**
 * Audio focus changes reported by the listening-book helper pause or resume read-aloud.
 */
final class ListeningStateCallback implements ListeningBookListener {
    final BookReader reader;

    ListeningStateCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void notifyAction(String action) {
        // The action is wrapped in an Intent so these reports go through the same handling as
        // intent-based focus actions.
        reader.onFocusAction(reader, new Intent(action));
    }
}
