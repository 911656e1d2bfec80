package com.obletec.bplusc.reader;

import android.view.View;

/**
 * A voice of the read-aloud panel was tapped: it is selected and the reader switches to it.
 */
class VoiceItemClickListener implements View.OnClickListener {
    final TTSMoreView owner;

    VoiceItemClickListener(TTSMoreView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // An untagged view does nothing; a tag of another type fails the cast.
        ReaderAction voice = (ReaderAction) v.getTag();
        if (voice == null) {
            return;
        }
        owner.selectVoiceType(voice);
        // selectVoiceType keeps the old voice when a local voice's resource is missing.
        if (owner.voiceType == voice && owner.voiceSelectListener != null) {
            // The listener is told only when the switch to the voice took effect.
            owner.voiceSelectListener.onReaderAction(voice);
        }
    }
}
