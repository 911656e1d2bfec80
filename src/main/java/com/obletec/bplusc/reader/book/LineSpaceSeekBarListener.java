package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

/**
 * The line spacing slider: it snaps to steps of 10 and, when let go, passes the spacing to the
 * listener.
 */
class LineSpaceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final UserDefinedFormatView view;

    LineSpaceSeekBarListener(UserDefinedFormatView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // onProgressChanged does nothing, so dragging sends no changes; only the released, snapped
        // value is passed on.
        int progress = view.roundToTen(seekBar.getProgress());
        seekBar.setProgress(progress);
        if (view.listener != null) {
            // Kind 0 is line spacing; the paragraph and margin sliders pass 1 and 3.
            view.listener.onSpaceChanged(0, UserDefinedFormatView.computeSpace(view.context, 0, progress));
        }
    }
}
