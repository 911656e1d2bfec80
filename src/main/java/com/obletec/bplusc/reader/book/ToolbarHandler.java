package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Closes the TTS data-use hint on the UI thread (posted by TtsHintTimerTask).
 */
class ToolbarHandler extends Handler {
    final ReaderToolsBar bar;

    ToolbarHandler(ReaderToolsBar bar) {
        this.bar = bar;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message content is ignored; a hint already closed by hand is left alone.
        if (bar.ttsWapPopup != null && bar.ttsWapPopup.isShowing()) {
            bar.ttsWapPopup.dismiss();
        }
    }
}
