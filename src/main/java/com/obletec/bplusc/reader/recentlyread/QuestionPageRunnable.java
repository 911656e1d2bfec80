/*
 * Fills the owning handler's activity with its completion view, showing the chosen question and
 * answer after their localized labels. It touches views directly, so it must run on the UI thread
 * while the activity's views are still set.
 */
package com.obletec.bplusc.reader.recentlyread;

import com.norvovik.client.R;

class QuestionPageRunnable implements Runnable
{
    final SecurityQuestionHandler owner;

    QuestionPageRunnable(SecurityQuestionHandler object)
    {
        owner = object;
    }

    @Override
    public void run()
    {
        owner.activity.setContentView(owner.activity.completeView);
        owner.activity.completeQuestionView.setText(owner.activity.getResources()
                .getString(R.string.question_with_colon) + owner.activity.selectedQuestion);
        owner.activity.completeAnswerView.setText(owner.activity.getResources().getString(R.string.answer_with_colon)
                + owner.activity.answer);
    }
}
