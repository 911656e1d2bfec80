package com.obletec.bplusc.reader;

import android.view.View;

/**
 * A title bar button (back, add to shelf, bookmark, share, more): its tagged action goes to the
 * listener as a toggle, with the button's selected state.
 */
class TitleBarClickListener implements View.OnClickListener {
    final TitleBar bar;

    TitleBarClickListener(TitleBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        if (bar.listener != null && v.getTag() instanceof ReaderAction) {
            // The selected state is read as it is at the click; this listener does not change it.
            bar.listener.onButtonToggle((ReaderAction) v.getTag(), v.isSelected());
        }
    }
}
