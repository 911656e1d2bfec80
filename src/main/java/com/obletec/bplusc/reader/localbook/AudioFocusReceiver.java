package com.obletec.bplusc.reader.localbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio focus lost or regained: read-aloud pauses or resumes.
 */
class AudioFocusReceiver extends BroadcastReceiver {

    final LocalBookReader reader;

    AudioFocusReceiver(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Takes the same path as the focus actions that come from ReaderListeningListener.
        reader.onFocusAction(context, intent);
    }
}
