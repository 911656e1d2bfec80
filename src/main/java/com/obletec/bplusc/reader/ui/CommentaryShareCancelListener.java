package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * The comment was published and the user does not share it: the screen closes.
 */
class CommentaryShareCancelListener implements View.OnClickListener {
    final CommentIssueHandler handler;
    final ReaderDialog dialog;

    CommentaryShareCancelListener(CommentIssueHandler handler, ReaderDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the screen finishes, so the dialog does not outlive its screen.
        dialog.dismiss();
        handler.issue.finish();
    }
}
