package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Too few monthly tickets: the user buys none.
 */
class TicketDialogCancelListener implements View.OnClickListener {
    final BookChapterList chapterList;
    final ReaderDialog dialog;

    TicketDialogCancelListener(BookChapterList chapterList, ReaderDialog dialog) {
        this.chapterList = chapterList;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes; the chapter list stays as it is and no purchase starts.
        dialog.dismiss();
    }
}
