package com.obletec.bplusc.reader;

import android.view.View;

/**
 * A button of the "more" panel: its tagged action goes to the listener.
 */
class MoreViewClickListener implements View.OnClickListener {
    final MoreView view;

    MoreViewClickListener(MoreView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // A click does nothing without a listener, and a tag that is not a ReaderAction is
        // ignored.
        if (view.listener != null && v.getTag() instanceof ReaderAction) {
            view.listener.onToolClick((ReaderAction) v.getTag());
        }
    }
}
