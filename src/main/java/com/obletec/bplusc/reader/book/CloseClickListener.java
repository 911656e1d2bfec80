package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * The close area hides the floating promotion for the rest of the reading.
 */
class CloseClickListener implements View.OnClickListener {
    final BookReaderFloatingManager manager;

    CloseClickListener(BookReaderFloatingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.isVisible = false;
        // Kept apart from isVisible so that the promotion is not shown again later in this
        // reading.
        manager.dismissed = true;
        manager.setVisibility(View.GONE);
    }
}
