package com.obletec.bplusc.reader;

import android.view.View;

/**
 * A bottom bar button: it is selected (or deselected on a second tap) and its tagged action goes
 * to the listener.
 */
class BottomBarClickListener implements View.OnClickListener {
    final BottomBar bar;

    BottomBarClickListener(BottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof ReaderAction)) {
            return;
        }
        ReaderAction action = (ReaderAction) v.getTag();
        // The button is toggled before the listener runs, so the listener already sees the new
        // selection.
        bar.toggleButton(action);
        if (bar.barListener != null) {
            bar.barListener.onButtonClick(action);
        }
    }
}
