package com.obletec.bplusc.reader.localbook;

/**
 * The headset was unplugged: reading aloud pauses.
 */
class ReaderHeadsetListener implements Runnable {

    final LocalBookReader reader;

    ReaderHeadsetListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        // Only running read-aloud is paused. Nothing happens when it is off.
        if (reader.ttsActive) {
            reader.pauseTts();
        }
    }
}
