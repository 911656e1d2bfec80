package com.obletec.bplusc.reader;

import android.view.View;

/**
 * The font panel's smaller / larger buttons: their tagged action goes to the font listener.
 */
class BookmarkEntry implements View.OnClickListener {
    final ReaderFontSettingView view;

    BookmarkEntry(ReaderFontSettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // A tap does nothing when there is no font listener or when the button's tag is not a
        // ReaderAction.
        if (view.fontListener != null && v.getTag() instanceof ReaderAction) {
            view.fontListener.onFontChanged((ReaderAction) v.getTag());
        }
    }
}
