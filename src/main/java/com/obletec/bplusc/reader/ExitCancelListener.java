package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Stays on the recommend page.
 */
class ExitCancelListener implements View.OnClickListener {
    final RecommendBook book;
    final ReaderDialog dialog;

    ExitCancelListener(RecommendBook book, ReaderDialog dialog) {
        this.book = book;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes. The page and what was typed stay as they are.
        dialog.dismiss();
    }
}
