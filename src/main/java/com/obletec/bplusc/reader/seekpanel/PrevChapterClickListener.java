package com.obletec.bplusc.reader.seekpanel;

import android.view.View;

/**
 * The seek panel's "previous" button: the listener shows the previous page.
 */
class PrevChapterClickListener implements View.OnClickListener {
    final SeekControlPanel panel;

    PrevChapterClickListener(SeekControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // With no page listener set, the button does nothing.
        if (panel.pageListener != null) {
            panel.pageListener.gotoPrevChapter();
        }
    }
}
