package com.obletec.bplusc.reader;

import android.view.View;

/**
 * A page mode button of the display panel: its tagged action goes to the listener.
 */
class PageModeClickListener implements View.OnClickListener {
    final DisplayView displayView;

    PageModeClickListener(DisplayView displayView) {
        this.displayView = displayView;
    }

    @Override
    public void onClick(View v) {
        // A click does nothing without a listener, and a tag that is not a ReaderAction is
        // ignored.
        if (displayView.displayListener != null && v.getTag() instanceof ReaderAction) {
            displayView.displayListener.onReaderAction((ReaderAction) v.getTag());
        }
    }
}
