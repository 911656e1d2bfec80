package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * "Retry" on the no-network dialog of read-aloud: the play button is pressed again.
 */
class TtsRetryClickListener implements View.OnClickListener {

    final TtsEventListener owner;

    TtsRetryClickListener(TtsEventListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // This takes the play button's own action, so a retry behaves exactly like a fresh press.
        owner.onTtsAction(ReaderAction.TTSPLAYBUTTON);
    }
}
