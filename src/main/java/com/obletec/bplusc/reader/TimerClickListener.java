package com.obletec.bplusc.reader;

import android.view.View;

/**
 * A sleep timer button of the read-aloud panel was tapped: the reader starts (or cancels) it.
 */
class TimerClickListener implements View.OnClickListener {
    final TTSMoreView owner;

    TimerClickListener(TTSMoreView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Buttons without a ReaderAction tag, and taps before a listener is set, are ignored.
        if (owner.voiceSelectListener != null && v.getTag() instanceof ReaderAction) {
            owner.voiceSelectListener.onTtsAction((ReaderAction) v.getTag());
        }
    }
}
