package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

/**
 * The account has no security question yet (7155): the form to set one is shown.
 */
class SecurityQuestionPendingTask implements Runnable {
    final SecurityQuestionHandler handler;

    SecurityQuestionPendingTask(SecurityQuestionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Only makes the form visible; nothing else on the screen changes.
        handler.activity.setSecurityLayout.setVisibility(View.VISIBLE);
    }
}
