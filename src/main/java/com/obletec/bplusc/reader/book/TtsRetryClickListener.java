package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * "Retry" on the TTS disconnect dialog closes it and presses play again.
 */
class TtsRetryClickListener implements View.OnClickListener {
    final TtsEventListener listener;

    TtsRetryClickListener(TtsEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog may never have been shown. Closing it first keeps it from covering the reader
        // when play restarts.
        if (listener.reader.fullScreenView != null) {
            listener.reader.fullScreenView.dismiss();
        }
        // Retry takes the same path as the play button.
        listener.onTtsAction(ReaderAction.TTSPLAYBUTTON);
    }
}
