package com.obletec.bplusc.reader.recentlyread;

import com.norvovik.client.R;
import com.obletec.bplusc.util.AppConfig;

/**
 * The server refused to set the question now (7155): its message is shown.
 */
class SecurityQuestionPendingTask implements Runnable {
    final SecurityQuestionHandler handler;

    SecurityQuestionPendingTask(SecurityQuestionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        MySpaceSetSecurityQuestionActivity activity = handler.activity;
        activity.showConfirmDialog(activity.getString(R.string.default_title_text),
                AppConfig.getServerResponseMessage("7155"));
    }
}
