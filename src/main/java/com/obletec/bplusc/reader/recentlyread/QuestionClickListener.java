package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

/**
 * The question row: the list of the five questions opens under it (or closes).
 */
class QuestionClickListener implements View.OnClickListener {
    final MySpaceSetSecurityQuestionActivity activity;

    QuestionClickListener(MySpaceSetSecurityQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first so it does not cover the drop-down list.
        activity.hideSoftInputIfShown();
        activity.showQuestionDialog();
        if (activity.questionPopup != null && !activity.questionPopup.isShowing()) {
            // The colours are brought up to date just before the list shows under the clicked row.
            activity.updateQuestionColors();
            activity.questionPopup.showAsDropDown(v);
        } else {
            activity.questionPopup = null;
        }
    }
}
