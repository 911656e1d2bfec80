package com.obletec.bplusc.reader;

/**
 * Runs once the read-aloud panel's "more" area is laid out: the voice list scrolls to the voice
 * in use.
 */
class DelayedShowRunnable implements Runnable {
    final TTSMoreView owner;

    DelayedShowRunnable(TTSMoreView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // voiceType is read when this runs, not when it was posted.
        owner.selectVoiceType(owner.voiceType);
    }
}
