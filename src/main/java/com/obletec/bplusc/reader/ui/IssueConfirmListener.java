package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Leaves the comment screen, dropping the typed text.
 */
class IssueConfirmListener implements View.OnClickListener {
    final CommentIssue owner;
    final ReaderDialog dialog;

    IssueConfirmListener(CommentIssue owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the activity finishes, so its window does not outlive the
        // screen.
        dialog.dismiss();
        owner.finish();
    }
}
