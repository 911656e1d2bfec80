package com.obletec.bplusc.reader.book;

/**
 * Run when the headset is unplugged: read-aloud pauses.
 */
final class HeadsetPlugCallback implements Runnable {
    final BookReader reader;

    HeadsetPlugCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        // Pausing only; nothing here resumes read-aloud when the headset is plugged back in.
        reader.pauseIfPlaying();
    }
}
