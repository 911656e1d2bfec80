package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Closes the "favourites are full" message.
 */
class FavoriteFullConfirmListener implements View.OnClickListener {
    final BookChapterList chapterList;
    final ReaderDialog dialog;

    FavoriteFullConfirmListener(BookChapterList chapterList, ReaderDialog dialog) {
        this.chapterList = chapterList;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes, and the chapter list is left as it was.
        dialog.dismiss();
    }
}
