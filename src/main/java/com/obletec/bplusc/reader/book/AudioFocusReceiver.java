package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio focus lost or regained (the listening-book broadcasts) pauses or resumes read-aloud.
 */
final class AudioFocusReceiver extends BroadcastReceiver {
    final BookReader reader;

    AudioFocusReceiver(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All handling, including which broadcast arrived, is left to the reader; this receiver
        // only forwards it.
        reader.onFocusAction(context, intent);
    }
}
