package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.TtsStateListener;

/**
 * Play and pause pressed in the read-aloud notification.
 */
final class TtsNotificationCallback implements TtsStateListener {
    final BookReader reader;

    /**
     * The reader stays referenced for as long as the notification keeps this listener.
     */
    TtsNotificationCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onTtsStart() {
        reader.resumeSpeaking();
    }

    @Override
    public void onTtsPause() {
        // Pause from the notification calls pauseSpeaking2.
        reader.pauseSpeaking2();
    }
}
