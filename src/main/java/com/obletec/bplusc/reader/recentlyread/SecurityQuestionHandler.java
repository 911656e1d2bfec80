/*
 * Routes server results for the security question screen and decides what the activity does next.
 * Status -1 or 7071 starts the session error flow. Other codes are handled by message type: the
 * handler finishes the activity, posts a follow-up task on activity.handler, or shows the server's
 * message in a dialog.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

/**
 * Handles the security question results; what 80 answers whether the account has a question (0:
 * one is set already, 7155: none yet) and what 81 is the result of setting one. The first
 * message after initialization only closes the loading view.
 */
class SecurityQuestionHandler extends Handler {
    final MySpaceSetSecurityQuestionActivity activity;

    SecurityQuestionHandler(MySpaceSetSecurityQuestionActivity act) {
        activity = act;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        if (activity.initialized) {
            activity.dismissLoading();
            activity.initialized = false;
        } else {
            // arg1 becomes its decimal text, e.g. 7155 becomes "7155".
            String statusCode = String.valueOf(msg.arg1);

            if (statusCode != null && (statusCode.equalsIgnoreCase("-1") || statusCode.equalsIgnoreCase("7071"))) {
                activity.dismissLoading();
                // Session无效
                if (!ErrorDialogManager.dismissDialogsIfNeeded(activity)) {
                    ErrorDialogManager manager = new ErrorDialogManager(activity);
                    manager.handleSessionError(true, statusCode, new SecurityQuestionSessionListener(this));
                }
            } else{
                activity.dismissLoading();
                switch(what) {
                    case 80:
                        if (statusCode.equals("0")) {
                            // submitPending is set for both 0 and 7155, before the activity
                            // finishes or the pending task runs.
                            activity.submitPending = true;
                            Toast.makeText(activity, activity.getResources().getString(R.string.already_set_security_question), Toast.LENGTH_LONG).show();
                            activity.finish();
                        } else if (statusCode.equals("7155")){
                            activity.submitPending = true;
                            // The task is posted, so it runs after this message is handled.
                            activity.handler.post(new SecurityQuestionPendingTask(this));
                        } else {
                            // An unexpected code shows the server's text for it and finishes the
                            // activity in the same step.
                            activity.showConfirmDialog(activity.getString(R.string.default_title_text),
                                    AppConfig.getServerResponseMessage(statusCode));
                            activity.finish();
                        }
                        break;
                    case 81:
                        if ("0".equals(statusCode)) {
                            // On success the next page comes from a posted QuestionPageRunnable; a
                            // failure shows the server message and leaves the screen open.
                            activity.handler.post(new QuestionPageRunnable(this));
                        } else {
                            activity.showConfirmDialog(activity.getString(R.string.default_title_text),
                                    AppConfig.getServerResponseMessage(statusCode));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
