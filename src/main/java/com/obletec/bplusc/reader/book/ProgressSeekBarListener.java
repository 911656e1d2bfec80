package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

/**
 * While the progress bar is dragged the popup shows the percentage; when it is let go the reader
 * jumps there.
 */
class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderProgressView view;

    ProgressSeekBarListener(ReaderProgressView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code move neither the popup nor the stored value.
        if (fromUser) {
            view.currentProgress = progress;
            // Shown as a percentage, so the bar's max is taken to be 100; progress 42 shows "42%".
            view.setPopupProgress(progress + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Recorded at touch down, so a tap without a drag still leaves a current value.
        view.currentProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The jump happens only on release; with no callback set, releasing does nothing.
        if (view.progressCallback != null) {
            view.progressCallback.gotoProgress(seekBar.getProgress());
        }
    }
}
