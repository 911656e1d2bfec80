package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The recommendation was sent and the user does not share it: the page closes.
 */
class ShareCancelListener implements View.OnClickListener {
    final RecommendBook book;
    final ReaderDialog dialog;

    ShareCancelListener(RecommendBook book, ReaderDialog dialog) {
        this.book = book;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before finish so it does not outlive the activity's window.
        dialog.dismiss();
        book.finish();
    }
}
