/*
 * Handles taps in the question picker popup. Each of the five question rows sets
 * activity.selectedQuestion to its string, closes the popup, shows the chosen text and clears the
 * answer field. Any other view id only closes the popup. On both paths setSecurityLayout is made
 * visible only when the activity has a username.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

import com.norvovik.client.R;

class SecurityQuestionSelectListener implements View.OnClickListener {
    final MySpaceSetSecurityQuestionActivity activity;

    SecurityQuestionSelectListener(MySpaceSetSecurityQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.securityQuestion1_layout:
                activity.selectedQuestion = activity.getString(R.string.protect_question1);
                break;
            case R.id.securityQuestion2_layout:
                activity.selectedQuestion = activity.getString(R.string.protect_question2);
                break;
            case R.id.securityQuestion3_layout:
                activity.selectedQuestion = activity.getString(R.string.protect_question3);
                break;
            case R.id.securityQuestion4_layout:
                activity.selectedQuestion = activity.getString(R.string.protect_question4);
                break;
            case R.id.securityQuestion5_layout:
                activity.selectedQuestion = activity.getString(R.string.protect_question5);
                break;
            default:
                // 未选择问题时只关闭弹窗
                if (activity.hasUsername) {
                    activity.setSecurityLayout.setVisibility(View.VISIBLE);
                }
                activity.questionPopup.dismiss();
                return;
        }
        if (activity.hasUsername) {
            activity.setSecurityLayout.setVisibility(View.VISIBLE);
        }
        activity.questionPopup.dismiss();
        activity.questionView.setText(activity.selectedQuestion);
        // Clearing the field means an answer typed for an earlier question is not kept.
        activity.answerInput.setText("");
    }
}
