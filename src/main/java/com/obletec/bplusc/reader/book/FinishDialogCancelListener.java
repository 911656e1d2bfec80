package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * End-of-book dialog: closes the dialog and stays in the book.
 */
final class FinishDialogCancelListener implements View.OnClickListener {
    final BookReader reader;

    FinishDialogCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // Nothing else changes; the reader stays where it was.
        reader.finishDialog.dismiss();
    }
}
