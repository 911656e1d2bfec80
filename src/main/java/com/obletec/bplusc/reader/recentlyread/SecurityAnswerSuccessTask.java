package com.obletec.bplusc.reader.recentlyread;

/**
 * The question and answer were saved: the "done" page shows them.
 */
class SecurityAnswerSuccessTask implements Runnable {
    final SecurityQuestionHandler handler;

    SecurityAnswerSuccessTask(SecurityQuestionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        MySpaceSetSecurityQuestionActivity activity = handler.activity;
        activity.completeQuestionView.setText(activity.selectedQuestion);
        activity.completeAnswerView.setText(activity.answer);
        activity.setContentView(activity.completeView);
    }
}
