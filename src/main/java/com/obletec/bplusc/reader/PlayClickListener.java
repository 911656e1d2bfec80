package com.obletec.bplusc.reader;

import android.view.View;

/**
 * The play area or the "more" button of the read-aloud panel was tapped.
 */
class PlayClickListener implements View.OnClickListener {
    final TTSMoreView owner;

    PlayClickListener(TTSMoreView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A click does nothing without a listener, and a tag that is not a ReaderAction is
        // ignored.
        if (owner.voiceSelectListener != null && v.getTag() instanceof ReaderAction) {
            owner.voiceSelectListener.onTtsAction((ReaderAction) v.getTag());
        }
    }
}
