package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * The four spacing presets of the display settings panel: only the tapped one stays checked and
 * the reader is told.
 */
class FormatButtonListener implements View.OnClickListener {
    final ReaderDisplaySettingView view;

    FormatButtonListener(ReaderDisplaySettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Untagged views do nothing.
        if (!(v.getTag() instanceof ReaderAction)) {
            return;
        }
        ReaderAction format = (ReaderAction) v.getTag();
        // Checked before the listener is told, so the panel shows the choice even when no listener
        // is set.
        view.checkFormat(format);
        if (view.listener != null) {
            view.listener.onSettingChanged(format);
        }
    }
}
