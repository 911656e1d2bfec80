package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Too few book tokens: the user does not recharge.
 */
class TokenRechargeCancelListener implements View.OnClickListener {
    final PresentBookHandler handler;
    final ReaderDialog dialog;

    TokenRechargeCancelListener(PresentBookHandler handler, ReaderDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes; the gift is left unsent and the screen stays open.
        dialog.dismiss();
    }
}
