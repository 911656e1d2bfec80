package com.obletec.bplusc.reader.book;

import java.util.TimerTask;

/**
 * Three seconds after the TTS hint opened, asks the toolbar's handler to close it.
 */
class TtsHintTimerTask extends TimerTask {
    final ReaderToolsBar bar;

    TtsHintTimerTask(ReaderToolsBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, so the close is handed to the handler rather than done here.
        if (bar.handler != null) {
            bar.handler.sendEmptyMessage(0);
        }
    }
}
