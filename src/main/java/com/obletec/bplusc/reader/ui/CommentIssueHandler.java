/*
 * Turns result messages for the comment screen into feedback on the CommentIssue activity.
 * msg.what picks the request kind (70, 64, 71 and 72 are handled) and msg.arg1, as a decimal
 * string, carries the result code. Codes -1 and 7071 go to ErrorDialogManager's session-error flow
 * and -2 to a toast before what is looked at. Otherwise a code of 0 means success and other codes
 * become a server-message toast. Dialogs and toasts use the static CommentIssue.instance as
 * context in some places and the held issue in others.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

/**
 * Bound to one CommentIssue; as a plain Handler it runs on the Looper of the thread that creates
 * it.
 */
class CommentIssueHandler extends Handler {
    /**
     * Activity whose loading indicator, draft and finish this handler drives; it also writes
     * layoutHelper.
     */
    final CommentIssue issue;

    CommentIssueHandler(CommentIssue issue) {
        this.issue = issue;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        // The int code becomes text so it can be compared with the string codes below; for
        // example, arg1 = 7071 gives "7071".
        String extraInfo = String.valueOf(msg.arg1);

        // A what of 0 returns before hideLoading, so the loading indicator stays as it was.
        if (what == 0) {
            return;
        }

        // Checked before what, so these codes take the session-error path whichever request
        // produced them.
        if (extraInfo != null && (extraInfo.equalsIgnoreCase("-1") || extraInfo.equalsIgnoreCase("7071"))) {
            issue.hideLoading();
            // A new session dialog is built only when dismissDialogsIfNeeded returns false; the
            // listener wraps this handler.
            if (!ErrorDialogManager.dismissDialogsIfNeeded(CommentIssue.instance)) {
                new ErrorDialogManager(CommentIssue.instance).handleSessionError(true, extraInfo,
                        new CommentSessionErrorListener(CommentIssueHandler.this));
            }

        } else if (extraInfo != null && extraInfo.equals("-2")) {
            issue.hideLoading();
            // The toast text for -2 comes from AppConfig's code-to-message lookup.
            Toast.makeText(CommentIssue.instance, AppConfig.getServerResponseMessage(extraInfo),
                    Toast.LENGTH_SHORT).show();
        } else {
            switch (what) {
                // Case 70 does not look at the code: any message that gets here shows the success
                // toast and closes the activity.
                case 70:
                    issue.hideLoading();
                    Toast.makeText(issue, R.string.toast_feedback_success, Toast.LENGTH_SHORT).show();
                    issue.finish();
                    break;

                case 64:
                    issue.hideLoading();
                    // A code of 0 shows the share success toast, then finishes.
                    if (extraInfo.equalsIgnoreCase("0")) {
                        Toast.makeText(CommentIssue.instance, R.string.sharewibo_success, Toast.LENGTH_SHORT)
                                .show();
                        issue.finish();
                    } else if (extraInfo.equalsIgnoreCase("9006")) {
                        ReaderDialog dlg = new ReaderDialog(CommentIssue.instance, 0, 2);
                        dlg.setMessage(
                                issue.getString(R.string.platform_bind_affirm1)
                                        + issue.getString(R.string.platform_bind_affirm2))
                                .setOkButton(R.string.button_confirm, new BindAccountConfirmListener(this, dlg))
                                .setCancelButton(R.string.button_cancel, new BindAccountCancelListener(this, dlg));
                        dlg.show();
                    } else {
                        // For any other code an empty or literal "null" message is suppressed, so
                        // that code gives no feedback at all.
                        String resultInfo = AppConfig.getServerResponseMessage(extraInfo);
                        if (resultInfo != null && !"".equals(resultInfo)
                                && !"null".equalsIgnoreCase(resultInfo)) {
                            Toast.makeText(CommentIssue.instance, resultInfo, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // 71 and 72 share the same success logic; 72 also requires a ResponseData in
                // msg.obj, and each uses its own pair of share listeners.
                case 71:
                    issue.hideLoading();
                    if (extraInfo != null && extraInfo.equalsIgnoreCase("0")) {
                        try {
                            issue.hideLoading();
                            // A non-empty or null draft opens a share prompt and leaves the
                            // activity open; only an empty draft toasts and finishes at once.
                            if (!"".equals(issue.draft)) {
                                ReaderDialog dlg = new ReaderDialog(CommentIssue.instance, 0, 2);
                                dlg.setMessage(
                                        issue.getString(R.string.comment_issue_success)
                                                + issue.getString(R.string.comment_issue_comma)
                                                + issue.getString(R.string.comment_issue_success_is_share))
                                        .setOkButton(R.string.button_confirm, new CommentShareConfirmListener(this, dlg))
                                        .setCancelButton(R.string.button_cancel, new CommentShareCancelListener(this, dlg));
                                dlg.show();
                            } else {
                                Toast.makeText(issue, R.string.comment_issue_success, Toast.LENGTH_SHORT)
                                        .show();
                                issue.finish();
                            }
                        } catch (Exception e) {
                            // Any exception while building the prompt replaces layoutHelper with a
                            // fresh ErrorDialogManager and shows its retry prompt with false.
                            issue.hideLoading();
                            issue.layoutHelper = new ErrorDialogManager(issue);
                            issue.layoutHelper.showRetryPrompt(false);
                            e.printStackTrace();
                        }
                    } else {
                        String requestInfo = AppConfig
                                .getServerResponseMessage(extraInfo);
                        // The message is trimmed before the empty check, so a whitespace-only
                        // message is also suppressed.
                        if (requestInfo != null && !("".equals(requestInfo.trim()))
                                && !"null".equalsIgnoreCase(requestInfo)) {
                            Toast.makeText(CommentIssue.instance, requestInfo, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case 72:
                    issue.hideLoading();
                    if (extraInfo != null && extraInfo.equalsIgnoreCase("0")) {
                        try {
                            // A success code without a payload returns quietly after hiding
                            // loading, with no toast and no finish.
                            ResponseData data = (ResponseData) msg.obj;
                            if (data == null) {
                                issue.hideLoading();
                                return;
                            }
                            issue.hideLoading();
                            if (!"".equals(issue.draft)) {
                                ReaderDialog dlg = new ReaderDialog(CommentIssue.instance, 0, 2);
                                dlg.setMessage(
                                        issue.getString(R.string.comment_issue_success)
                                                + issue.getString(R.string.comment_issue_comma)
                                                + issue.getString(R.string.comment_issue_success_is_share))
                                        .setOkButton(R.string.button_confirm, new CommentaryShareConfirmListener(this, dlg))
                                        .setCancelButton(R.string.button_cancel, new CommentaryShareCancelListener(this, dlg));
                                dlg.show();
                            } else {
                                Toast.makeText(issue, R.string.comment_issue_success, Toast.LENGTH_SHORT)
                                        .show();
                                issue.finish();
                            }
                        } catch (Exception e) {
                            issue.hideLoading();
                            issue.layoutHelper = new ErrorDialogManager(issue);
                            issue.layoutHelper.showRetryPrompt(false);
                            e.printStackTrace();
                        }
                    } else {
                        String requestInfo = AppConfig
                                .getServerResponseMessage(extraInfo);
                        if (requestInfo != null && !("".equals(requestInfo.trim()))
                                && !"null".equalsIgnoreCase(requestInfo)) {
                            Toast.makeText(CommentIssue.instance, requestInfo, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Other what values are ignored after the shared checks above.
                default:
                    break;
            }
        }
    }

}
