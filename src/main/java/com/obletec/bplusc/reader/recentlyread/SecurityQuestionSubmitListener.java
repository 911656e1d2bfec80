/*
 * Reads the question and answer from the screen into the activity and submits them; a blank answer
 * shows an alert dialog instead of calling submitAnswer.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

import com.norvovik.client.R;

class SecurityQuestionSubmitListener implements View.OnClickListener {
    final MySpaceSetSecurityQuestionActivity activity;

    SecurityQuestionSubmitListener(MySpaceSetSecurityQuestionActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The question is taken from the displayed text, not from the last selection, and both
        // values are trimmed, so an answer of only spaces counts as empty.
        activity.selectedQuestion = activity.questionView.getText().toString().trim();
        activity.answer = activity.answerInput.getText().toString().trim();
        if ("".equals(activity.answer)) {
            activity.showConfirmDialog(activity.getString(R.string.default_title_text),
                    activity.getString(R.string.set_security_question_alert_answer));
        } else {
            activity.submitAnswer();
        }
    }
}
