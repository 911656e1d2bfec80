package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

/**
 * Closing the first-chapter prompt keeps reading where the book was opened.
 */
final class FirstChapterDialogCancelListener implements DialogInterface.OnCancelListener {
    final BookReader reader;

    FirstChapterDialogCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // dialog is the cancelled dialog itself, so no field of the reader is needed.
        dialog.dismiss();
    }
}
