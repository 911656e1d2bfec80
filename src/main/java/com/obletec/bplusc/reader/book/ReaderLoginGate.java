package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * The five theme swatches of the display settings panel: the tapped one is marked and the reader
 * told.
 */
class ReaderLoginGate implements View.OnClickListener {
    final ReaderDisplaySettingView view;

    ReaderLoginGate(ReaderDisplaySettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Swatches carry their ReaderAction theme as the view tag; a view with any other tag is
        // ignored.
        if (!(v.getTag() instanceof ReaderAction)) {
            return;
        }
        ReaderAction theme = (ReaderAction) v.getTag();
        // The swatch is marked before the listener hears, and even when no listener is set.
        view.checkTheme(theme);
        if (view.listener != null) {
            view.listener.onSettingChanged(theme);
        }
    }
}
