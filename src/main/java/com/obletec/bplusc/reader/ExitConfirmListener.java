package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Leaves the recommend page, dropping what was typed.
 */
class ExitConfirmListener implements View.OnClickListener {
    final RecommendBook book;
    final ReaderDialog dialog;

    ExitConfirmListener(RecommendBook book, ReaderDialog dialog) {
        this.book = book;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before finish, so it is not left attached to a finishing page.
        dialog.dismiss();
        book.finish();
    }
}
