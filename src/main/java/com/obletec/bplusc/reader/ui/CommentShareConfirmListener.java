package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.web.BSView;

/**
 * The comment was published and the user wants to share it: the weibo share page opens with the
 * comment text.
 */
class CommentShareConfirmListener implements View.OnClickListener {
    final CommentIssueHandler handler;
    final ReaderDialog dialog;

    CommentShareConfirmListener(CommentIssueHandler handler, ReaderDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        CommentIssue issue = handler.issue;
        Intent intent = new Intent(issue, BSView.class);
        intent.putExtra("CONTINUE_SHARE_TAG", "CONTINUE_SHARE_TAG");
        // The share page gets the draft text and the book's id.
        intent.putExtra("CONTENT_TAG", issue.draft);
        intent.putExtra("CONTENT_ID_TAG", issue.contentId);
        issue.startActivity(intent);
        // The share page is started before this screen finishes, so it opens in its place.
        issue.finish();
    }
}
