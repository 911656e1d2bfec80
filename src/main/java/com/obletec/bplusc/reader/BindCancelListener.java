package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The user does not bind a weibo account now.
 */
class BindCancelListener implements View.OnClickListener {
    final RecommendBook book;
    final ReaderDialog dialog;

    BindCancelListener(RecommendBook book, ReaderDialog dialog) {
        this.book = book;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog. The share is not continued.
        dialog.dismiss();
    }
}
