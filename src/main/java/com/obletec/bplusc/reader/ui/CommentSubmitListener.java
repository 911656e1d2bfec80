/*
 * Click handler for the submit button: it stores the trimmed input as the comment, rejects empty
 * text with a toast whose wording depends on contentId, and starts submission only when the
 * network is available.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.norvovik.client.R;

/**
 * 提交评论监听
 */
class CommentSubmitListener implements View.OnClickListener {
    final CommentIssue issue;

    CommentSubmitListener(CommentIssue issue) {
        this.issue = issue;
    }

    @Override
    public void onClick(View v) {
        // Stored on the activity before validation, so blank input leaves comment as an empty
        // string.
        issue.comment = issue.input.getText().toString().trim();
        if (issue.comment == null || issue.comment.equals("")) {
            // A null contentId selects the feedback wording; otherwise the comment wording is
            // used.
            if (issue.contentId == null) {
                Toast.makeText(issue, R.string.feedback_not_empty, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(issue, R.string.comment_issue_not_empty, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Without a network nothing is sent and loading is never shown.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            issue.showLoading();
            issue.submit();
        } else {
            Toast.makeText(issue, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
    }
}
