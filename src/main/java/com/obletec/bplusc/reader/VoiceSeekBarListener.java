package com.obletec.bplusc.reader;

import android.widget.SeekBar;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.settings.AppSettings;

/**
 * The speed slider of the read-aloud panel: progress 0-8 is stored as speed degree 1-9, which the
 * reader uses for the next sentence it speaks.
 */
class VoiceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TTSMoreView owner;

    VoiceSeekBarListener(TTSMoreView owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress 0-8 becomes speed 1-9: progress 4 gives speed 5.
        if (seekBar.getContext() instanceof LocalBookReader) {
            ((LocalBookReader) seekBar.getContext()).setTtsSpeed(seekBar.getProgress() + 1);
        }
        // The reader is paused before the new speed is stored and committed.
        owner.pauseReader();
        AppSettings.setTtsSpeed(seekBar.getProgress() + 1);
        AppSettings.commit();
        // A BookReader is told as well; a context of neither type only gets the stored setting.
        if (seekBar.getContext() instanceof BookReader) {
            ((BookReader) seekBar.getContext()).setVoiceSpeed(seekBar.getProgress() + 1);
        }
    }
}
