package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.web.BSView;

/**
 * Sharing needs a bound weibo account (9006): the share page opens, where the account is bound
 * and the comment shared.
 */
class BindAccountConfirmListener implements View.OnClickListener {
    final CommentIssueHandler handler;
    final ReaderDialog dialog;

    BindAccountConfirmListener(CommentIssueHandler handler, ReaderDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the share page opens.
        dialog.dismiss();
        CommentIssue issue = handler.issue;
        Intent intent = new Intent(issue, BSView.class);
        intent.putExtra("CONTINUE_SHARE_TAG", "CONTINUE_SHARE_TAG");
        // The share page gets the comment text and the book's id; the comment screen stays open
        // behind it.
        intent.putExtra("CONTENT_TAG", issue.comment);
        intent.putExtra("CONTENT_ID_TAG", issue.contentId);
        issue.startActivity(intent);
    }
}
