package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog before any page is shown closes the reader.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final BookReader reader;

    LoadingCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With a chapter already shown, cancelling only closes the dialog and the reader stays
        // open.
        if (reader.currentChapter == null) {
            reader.finish();
        }
    }
}
