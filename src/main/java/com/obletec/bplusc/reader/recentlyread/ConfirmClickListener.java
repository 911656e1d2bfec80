package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Closes the security question's message dialog.
 */
class ConfirmClickListener implements View.OnClickListener {
    final MySpaceSetSecurityQuestionActivity activity;
    final ReaderDialog dialog;

    ConfirmClickListener(MySpaceSetSecurityQuestionActivity activity, ReaderDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // This only closes the dialog, and nothing else on the screen changes.
        dialog.dismiss();
    }
}
