package com.obletec.bplusc.reader.seekpanel;

import android.view.View;

/**
 * The seek panel's "next" button: the listener shows the next page.
 */
class NextChapterClickListener implements View.OnClickListener {
    final SeekControlPanel panel;

    NextChapterClickListener(SeekControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // With no page listener set, the button does nothing.
        if (panel.pageListener != null) {
            panel.pageListener.gotoNextChapter();
        }
    }
}
