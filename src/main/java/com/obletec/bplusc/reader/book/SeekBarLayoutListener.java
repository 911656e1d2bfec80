package com.obletec.bplusc.reader.book;

import android.view.ViewTreeObserver;

/**
 * Once the progress bar is laid out, the title row is placed half its height lower.
 */
class SeekBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ReaderProgressView view;

    SeekBarLayoutListener(ReaderProgressView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Without the bar, the listener stays registered and tries again on the next layout.
        if (view.progressSeekBar == null) {
            return;
        }
        // Removed first so the margin is set once, on the first layout, and not again on later
        // layouts.
        view.progressSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view.setTitleTopMargin(view.progressSeekBar.getHeight());
    }
}
