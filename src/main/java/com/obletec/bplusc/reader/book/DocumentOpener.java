package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * The font size -/+ buttons of the display settings panel (the tag tells which).
 */
class DocumentOpener implements View.OnClickListener {
    final ReaderDisplaySettingView view;

    DocumentOpener(ReaderDisplaySettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Taps on views without a ReaderAction tag, or with no listener set, change nothing.
        if (view.listener != null && v.getTag() instanceof ReaderAction) {
            view.listener.onSettingChanged((ReaderAction) v.getTag());
        }
    }
}
