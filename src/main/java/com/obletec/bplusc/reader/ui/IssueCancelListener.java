package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Stays on the comment screen.
 */
class IssueCancelListener implements View.OnClickListener {
    final CommentIssue owner;
    final ReaderDialog dialog;

    IssueCancelListener(CommentIssue owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes; the typed comment is left as it is.
        dialog.dismiss();
    }
}
