package com.obletec.bplusc.reader.localbook;

import android.view.ViewTreeObserver;

/**
 * Every layout of the reader's main view checks for a size change (rotation, status bar).
 */
class ScrollLayoutLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final LocalBookReader reader;

    ScrollLayoutLayoutListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onGlobalLayout() {
        // This fires on every layout pass, so onLayoutChanged also runs when no size changed.
        reader.onLayoutChanged();
    }
}
