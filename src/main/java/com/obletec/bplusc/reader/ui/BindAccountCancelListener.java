package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * The user does not bind a weibo account now.
 */
class BindAccountCancelListener implements View.OnClickListener {
    final CommentIssueHandler handler;
    final ReaderDialog dialog;

    BindAccountCancelListener(CommentIssueHandler handler, ReaderDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes; the comment screen stays and nothing is shared.
        dialog.dismiss();
    }
}
