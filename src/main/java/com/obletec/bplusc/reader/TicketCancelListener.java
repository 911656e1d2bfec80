package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Too few monthly tickets: the user buys none.
 */
class TicketCancelListener implements View.OnClickListener {
    final ReaderExitHint hint;
    final ReaderDialog dialog;

    TicketCancelListener(ReaderExitHint hint, ReaderDialog dialog) {
        this.hint = hint;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes; the reader behind it stays open and nothing is bought.
        dialog.dismiss();
    }
}
